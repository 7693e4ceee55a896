/*
 * Shows the photo-picking screen for one image source. onCreate reads the origin from the
 * launching intent and loads an albums fragment for it. onResume sets the action bar title for
 * that origin, and for Instagram it puts an images fragment in place instead. Activity results are
 * passed to a FacebookShare built for this screen.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Album;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.ui.fragment.AlbumsFragment;
import br.com.torrario.budweiser.greatexperience.ui.fragment.ImagesFragment;

public class ImagesSelectionActivity extends BaseActivity
{

	private ChoosePhotosActivity.ImagesOrigin imageOrigin;
	private FacebookShare facebookShare;
	private FrameLayout mContentView;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_images_selection );
		
		// The launching intent must carry an "origin" extra holding an ImagesOrigin, because both
		// this method and onResume depend on it.
		imageOrigin = (ChoosePhotosActivity.ImagesOrigin) this.getIntent().getExtras().get( "origin" );
		facebookShare = new FacebookShare( this );
		
		changeFragment( AlbumsFragment.newInstance( imageOrigin), R.id.layout_content, false );
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// verifica qual foi a origem das imagens
		switch ( imageOrigin )
		{
			case DEVICE:
				actionBar.setTitle( R.string.choose_photos_from_device );
				break;
			case FACEBOOK:
				actionBar.setTitle( R.string.choose_photos_from_facebook );
				break;
			case INSTAGRAM:
				actionBar.setTitle( R.string.choose_photos_from_instagram );
				// onResume runs on every return to the screen, so for Instagram the content is
				// replaced with this fixed album's images each time.
				changeFragment( ImagesFragment.newInstance( new Album("user", "Do Instagram",null), imageOrigin ), R.id.layout_content, false );
				break;
		}
	}
	
	@Override
	public void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		facebookShare.onActivityResult( this, requestCode, resultCode, data );
	}

}
