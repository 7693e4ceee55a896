/*
 * Android screen that lists the user's Twitter or Facebook posts, chosen by the "origin" extra, so
 * that up to two can be picked and written into the static selectedPosts and videoContent of
 * CreateMovieActivity. Opening runs a login check through requestPosts, which shows a login
 * dialog, logs in, fetches Facebook albums or fetches a page of posts, and these paths call
 * requestPosts again once they succeed. Pages arrive in onSuccess and are appended to one adapter,
 * and onScroll asks for the next page near the end of the list. Tapping a post opens an editor
 * limited to 140 characters, and the done action adds the edited post and closes the screen, while
 * back removes it.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.datasource.service.UserService;
import br.com.torrario.budweiser.greatexperience.model.SocialNetwork;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Credential;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.model.videoapi.PostPage;
import br.com.torrario.budweiser.greatexperience.social.AccessResult;
import br.com.torrario.budweiser.greatexperience.social.OnLoginResult;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkFactory;
import br.com.torrario.budweiser.greatexperience.social.SocialNetworkType;
import br.com.torrario.budweiser.greatexperience.social.facebook.FacebookShare;
import br.com.torrario.budweiser.greatexperience.social.twitter.SocialTwitter;
import br.com.torrario.budweiser.greatexperience.ui.adapter.SelectPostsAdapter;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AlbumsService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.AuthenticationService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.PostsService;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * Classe responsavel pela abertura da tela de selecao de posts
 * 
 */
public class PostsSelectionActivity extends BaseActivity implements TextWatcher, PostsService.OnGetPostsListener,
		AbsListView.OnScrollListener {

	/**
	 * Created only on the Facebook path of requestPosts, so it stays null for Twitter.
	 */
	private FacebookShare facebookShare;

	private ListView mListView;

	private SelectPostsAdapter mAdapter;

	private LinearLayout mLoadingView;

	private LinearLayout mEditPostContainerView;

	private EditText mEditPostView;

	private TextView mCharactersCounter;

	private OnEditPostListener onEditPostListener;

	private List<Post> posts;

	private Post selectedPost;

	/**
	 * Set on every item tap but not read in this class.
	 */
	private int selectedPosition;

	private final static int POST_MAX_LENGTH = 140;

	/**
	 * Checked in controlSelectedPosts against the shared selectedPosts list, so posts picked on
	 * earlier visits to this screen count too.
	 */
	private final static int POST_SELECTION_LIMIT = 2;

	/**
	 * True while the editor replaces the list; it decides whether done and back commit or cancel
	 * the selected post.
	 */
	private boolean isEdit = false;

	/**
	 * Request codes passed to the login dialogs and matched in onPositiveButtonClicked to pick
	 * which network to log in to.
	 */
	private int requestTwitter = 1000;

	private int requestFacebook = 1001;
	
	/**
	 * Copied from the isNext flag of the last page received; false stops onScroll from requesting
	 * more.
	 */
	private boolean isNextpage = true;
	
    /**
     * Page id sent by createParameters; starts at 0 and becomes the received pageId plus one after
     * each page.
     */
    private int nextPage = 0;
    
    /**
     * While true, onScroll starts no request. It starts true, so no scroll can request before the
     * first page arrives. A null result in onSuccess leaves it true.
     */
    private boolean isMore = true;

	private String origin;

	@ Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_posts_selection );

		// Any origin other than "twitter" gets the Facebook title, and origin is read again by
		// every request and error path, so the extra is expected on each launch.
		if( getIntent().getStringExtra( "origin" ) != null )
			origin = getIntent().getStringExtra( "origin" );

		if( origin.equals( "twitter" ) )
			actionBar.setTitle( getString( R.string.choose_posts_from_twitter ) );
		else
			actionBar.setTitle( getString( R.string.choose_posts_from_facebook ) );

		initViews();

		requestPosts();
	}

	private void initViews()
	{
		mListView = ( ListView ) findViewById( R.id.choose_posts_listview );
		mListView.setOnScrollListener(this);
		mLoadingView = ( LinearLayout ) findViewById( R.id.progress_layout );

		mEditPostContainerView = ( LinearLayout ) findViewById( R.id.edit_post_container );

		mEditPostView = ( EditText ) findViewById( R.id.post_edittext );

		mCharactersCounter = ( TextView ) findViewById( R.id.post_characters_counter );

		mEditPostView.addTextChangedListener( this );

		// onFinish is the only place a post enters the shared selection. onCancel removes the post
		// only if it is already there, so cancelling a post that was never added changes nothing.
		onEditPostListener = new OnEditPostListener() {

			@ Override
			public void onFinish( final Post item )
			{
				mListView.setVisibility( View.VISIBLE );
				mEditPostContainerView.setVisibility( View.GONE );

				isEdit = false;

				CreateMovieActivity.selectedPosts.add( item );
				CreateMovieActivity.videoContent.addPost( item );
			}

			@ Override
			public void onCancel( final Post item )
			{
				isEdit = false;
				mListView.setVisibility( View.VISIBLE );
				mEditPostContainerView.setVisibility( View.GONE );

				removePost( item );
			}
		};

		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@ Override
			public void onItemClick( final AdapterView< ? > parent, final View view, final int position, final long id )
			{
				// The post comes from the adapter, so it includes items appended by later pages.
				selectedPost = ( Post ) parent.getAdapter().getItem( position );
				selectedPosition = position;
				controlSelectedPosts();
			}

		} );

	}

	/**
	 * Removes from both shared structures together so selectedPosts and videoContent stay in step.
	 */
	private void removePost( Post item )
	{
		if( item != null && BudweiserUtil.listContainsPost( CreateMovieActivity.selectedPosts, item ) )
		{
			BudweiserUtil.removePostFromList( CreateMovieActivity.selectedPosts, item );
			CreateMovieActivity.videoContent.removePost( item );
		}
	}

	@Override
	public void onActivityResult( final int requestCode, final int resultCode, final Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// facebookShare exists only when this screen went through the Facebook login check.
		if( facebookShare != null )
			facebookShare.onActivityResult( this, requestCode, resultCode, data );
	}

	/**
	 * Opens the editor only when the text is longer than 140 characters, for example 150.
	 */
	private void checkPostLength()
	{
		if( selectedPost.getText().length() > POST_MAX_LENGTH )
			performEdit();
	}

	/**
	 * Setting the EditText text also fires onTextChanged, and the counter is then set directly
	 * with the same length. The plural resource takes the count twice, once to choose the form and
	 * once as the format argument.
	 */
	private void performEdit()
	{
		isEdit = true;
		mEditPostView.setText( selectedPost.getText() );
		final int counter = selectedPost.getText().length();
		mCharactersCounter.setText( getResources()
				.getQuantityString( R.plurals.choose_post_characters_counter, counter, counter ) );
		mListView.setVisibility( View.GONE );
		mEditPostContainerView.setVisibility( View.VISIBLE );
	}

	private void controlSelectedPosts()
	{
		// Tapping an already chosen post while not editing unselects it. Any other tap goes to the
		// limit check. Example: with two posts chosen, tapping one of them removes it, and tapping
		// a third shows the limit dialog and returns without refreshing the adapter.
		if( !isEdit && BudweiserUtil.listContainsPost( CreateMovieActivity.selectedPosts, selectedPost ) )
		{
			// Remove o post se ele ja tiver sido selecionado
			BudweiserUtil.removePostFromList( CreateMovieActivity.selectedPosts, selectedPost );
			CreateMovieActivity.videoContent.removePost( selectedPost );
		}
		else // Seleciona o post
		{
			// Verifica se o limite foi atingido
			if( CreateMovieActivity.selectedPosts.size() >= POST_SELECTION_LIMIT )
			{
				BudweiserUtil.showMessage(
						this,
						getSupportFragmentManager(),
						getString( R.string.title_dialog_post_selection_limit ),
						getString( R.string.message_dialog_post_selection_limit ),
						getString( R.string.dialog_button_ok ) );
				return;
			}

			// Selection is not recorded here; the post is added only when the edit is confirmed
			// through the done action.
			performEdit();
		}
		// Refreshes the rows so their look follows the changed shared selection.
		mAdapter.notifyDataSetChanged();
	}

	private void requestPosts()
	{
		// The Twitter login check comes first. Facebook posts are fetched only when hasFacebookAlbum
		// is already true. Otherwise the Facebook login or the album fetch runs first and calls
		// back here.
		if( origin.equals( "twitter" ) && !SocialTwitter.isLogin( PostsSelectionActivity.this ) )
		{
			BudweiserUtil.showMessage( this, getSupportFragmentManager(), origin.toUpperCase(), String.format( getString( R.string.message_dialog_socialnetwork_login ),
					origin.toUpperCase() ), getString( R.string.dialog_button_cancel ), getString( R.string.dialog_button_login ), requestTwitter );
		}
		else if( origin.equals( "facebook" ) && !ChoosePhotosActivity.hasFacebookAlbum )
		{
			facebookShare = new FacebookShare( this );

			if( !facebookShare.isLogin() )
			{
				BudweiserUtil.showMessage( this, getSupportFragmentManager(), origin.toUpperCase(), String.format( getString( R.string.message_dialog_socialnetwork_login ),
						origin.toUpperCase() ), getString( R.string.dialog_button_cancel ), getString( R.string.dialog_button_login ), requestFacebook );
			}
			else
				getAlbuns();
		}
		else
			PostsService.getPosts( this, createParameters( nextPage ), this );
	}

	private void loginWithFacebook(final SocialNetworkFactory factory, final User user)
	{
		factory.getSocialNetwork(SocialNetworkType.FACEBOOK).login(this, new OnLoginResult() {

			@Override
			public void onLoginResult(SocialNetworkType type, AccessResult result)
			{
				// A failed or cancelled Facebook login closes the screen. Only a successful login
				// stores the new id and token on the user, sends them to the server and retries.
				if(result.isSuccess())
				{
					user.setFacebook(new SocialNetwork(result.getId(), result.getAccessToken()));

					UserService.update(PostsSelectionActivity.this, user, null);

					requestPosts();
				}
				else
				{
					Toast.makeText(PostsSelectionActivity.this, getString(R.string.msg_login_canceled), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}
	
	private void loginWithTwitter(final SocialNetworkFactory factory, final User user)
	{
		factory.getSocialNetwork(SocialNetworkType.TWITTER).login(this, new OnLoginResult() {

			@Override
			public void onLoginResult(SocialNetworkType type, AccessResult result)
			{
				if(result.isSuccess())
				{
					// requestPosts runs right after UserService.update is called, not from a
					// callback of it.
					user.setTwitter(new SocialNetwork(result.getId(), result.getAccessToken()));
					UserService.update(PostsSelectionActivity.this, user, null);
					
					requestPosts();
				}
				else
				{
					Toast.makeText(PostsSelectionActivity.this, getString(R.string.msg_login_canceled), Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
	}

	/**
	 * Builds the body for PostsService from the current user, the video session and origin. For
	 * Twitter it also sends the stored Twitter token under "userName".
	 */
	private JsonObject createParameters( int page )
	{
		JsonObject json = new JsonObject();
		json.addProperty( "userId", BudweiserApplication.getInstance().getUserOrStored().get_id() );
		json.addProperty( "sessionId", BudweiserApplication.getInstance().getVideoCredential().getSessionId() );
		json.addProperty( "socialNetwork", origin );
		json.addProperty("pageId", page);
		if( origin.equals( "twitter" ) )
			json.addProperty( "userName", BudweiserApplication.getInstance().getUserOrStored().getTwitter().getToken() );

		return json;
	}

	@ Override
	public boolean onCreateOptionsMenu( final Menu menu )
	{
		getMenuInflater().inflate( R.menu.finish_selection, menu );
		return true;
	}

	@ Override
	public boolean onOptionsItemSelected( final MenuItem item )
	{
		// Starts true so the home and done cases report the item as handled; only the default case
		// defers to the superclass.
		boolean handled = true;
		final int id = item.getItemId();

		// Runs before the switch, so the keyboard closes for every menu item.
		BudweiserUtil.hideKeyboard( this );

		switch( id )
		{
		case android.R.id.home:
			// Goes through onBackPressed so an open edit is cancelled, not committed.
			onBackPressed();
			break;

		case R.id.action_done:
			if( isEdit )
			{
				// Example: 141 characters shows the limit dialog and returns while the screen
				// stays open; 140 or fewer saves the text, adds the post and closes the screen.
				if( mEditPostView.getText().toString().length() > POST_MAX_LENGTH )
				{
					BudweiserUtil.showMessage(
							this,
							getSupportFragmentManager(),
							getString( R.string.title_dialog_characters_limit ),
							getString( R.string.message_dialog_post_characters_limit ),
							getString( R.string.dialog_button_ok ) );
					return handled;
				}

				selectedPost.setText( mEditPostView.getText().toString() );
				onEditPostListener.onFinish( selectedPost );
			}
			// Without an open edit, done closes the screen with the selection unchanged.
			finish();
			break;

		default:
			handled = super.onOptionsItemSelected( item );
			break;
		}

		return handled;
	}

	@ Override
	public void onBackPressed()
	{
		// Cancel runs before the superclass closes the screen, so the post is removed first if it
		// was added.
		if( isEdit )
			onEditPostListener.onCancel( selectedPost );
		super.onBackPressed();
	}

	@ Override
	public void afterTextChanged( final Editable s )
	{

	}

	@ Override
	public void beforeTextChanged( final CharSequence s, final int start, final int count, final int after )
	{

	}

	@ Override
	public void onTextChanged( final CharSequence s, final int start, final int before, final int count )
	{
		// Keeps the counter in line with the editor's current length on each keystroke.
		mCharactersCounter.setText( getResources().getQuantityString( R.plurals.choose_post_characters_counter, s.length(), s.length() ) );
	}

	@ Override
	public void onPositiveButtonClicked( final int requestCode )
	{
		// A request code other than these two is ignored here.
		if( requestCode == requestTwitter )
		{
			loginWithTwitter(new SocialNetworkFactory(), BudweiserApplication.getInstance().getUserOrStored());
		}
		else if( requestCode == requestFacebook )
		{
			loginWithFacebook( new SocialNetworkFactory(), BudweiserApplication.getInstance().getUserOrStored());

		}
	}

	@ Override
	public void onNegativeButtonClicked( final int requestCode )
	{
		// Any negative button closes the screen, whatever request code it carries.
		finish();
	}

	@ Override
	public void onSuccess( JsonObject result )
	{
		if( result != null )
		{
			Gson gson = new Gson();

			PostPage postPage = gson.fromJson( result, PostPage.class );
			// The next page number comes from the pageId the server returned, not from the local
			// counter.
			isNextpage = postPage.isNext();
			
			nextPage = postPage.getPageId() + 1;

			// Cleared only after a page has been parsed, which lets onScroll request again.
			isMore = false;

			// The first page builds the adapter and swaps the loading view for the list. Later
			// pages are appended to the same adapter, so the list grows in place.
			if( mAdapter == null )
			{
				mAdapter = new SelectPostsAdapter( this, R.layout.post_item, postPage.getPosts() );
				mListView.setAdapter( mAdapter );

				mLoadingView.setVisibility( View.GONE );
				mListView.setVisibility( View.VISIBLE );
			}
			else
			{
				// addAll exists on the adapter from Honeycomb on; older versions add the posts one
				// at a time.
				if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
				{
					mAdapter.addAll( postPage.getPosts() );
				}
				else
				{
					for( Post post : postPage.getPosts() )
					{
						mAdapter.add( post );
					}
				}
			}
		}
	}

	@ Override
	public void onError( int errorCode )
	{
		switch( errorCode )
		{
		// A connection error shows a dialog naming the network and clears isMore, so scrolling can
		// retry.
		case 1:
			BudweiserUtil.showMessage(
					this,
					getSupportFragmentManager(),
					getString( R.string.title_dialog_socialnetwork_connection_error ),
					String.format( getString( R.string.message_dialog_socialnetwork_connection_error ),
							origin.toUpperCase() ), getString( R.string.dialog_button_ok ) );
			isMore = false;
			break;
		// Code 100 either renews an expired video session and repeats the request, or treats the
		// failure as a network access problem. isMore is not cleared here, so only a later
		// onSuccess re-enables scrolling.
		case 100:
			// Verifica se a sessao no modulo de video ainda esta valida
			if( BudweiserApplication.getInstance().getVideoCredential().getExpireDate() < BudweiserUtil.getNow() )
			{
				// Repetir o post requisicao depois de obter a sessao
				AuthenticationService.authenticate( this, MemoryCupActivity.getUserInfo(), new AuthenticationService.OnAuthenticateListener() {

					@ Override
					public void onSuccess( JsonObject result )
					{
						Gson gson = new Gson();
						BudweiserApplication.getInstance().setVideoCredential( gson.fromJson( result, Credential.class ) );

						requestPosts();
					}

					@ Override
					public void onError()
					{
					}
				} );
			}
			else
			{
				// For Twitter a toast is shown and the screen closes. For Facebook with albums
				// already loaded the login dialog is shown; otherwise the album fetch runs and
				// calls requestPosts again.
				if( origin.equals( "twitter" ) )
				{
					Toast.makeText( this, R.string.error_msg_twitter_protect, Toast.LENGTH_SHORT ).show();
					finish();
				}
				else if( ChoosePhotosActivity.hasFacebookAlbum )
				{
					BudweiserUtil.showMessage( this, getSupportFragmentManager(), origin.toUpperCase(), String.format( getString( R.string.message_dialog_socialnetwork_login ),
							origin.toUpperCase() ), getString( R.string.dialog_button_cancel ), getString( R.string.dialog_button_login ), requestFacebook );
				}
				else
				{
					getAlbuns();
				}
			}
			break;
		// Any other code clears isMore and shows nothing.
		default:
			isMore = false;
			break;
		}
		// Runs for every error code, so the loading view is hidden even while a renewal or album
		// fetch is still running.
		mLoadingView.setVisibility( View.GONE );
	}

	@ Override
	public void onScrollStateChanged( AbsListView view, int scrollState )
	{
	}

	@ Override
	public void onScroll( AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount )
	{
		// Example: first visible 10, 5 visible and 20 in total gives 15, which equals 20 minus 5,
		// so the next page is requested if none is in flight and the server reported more.
		int lastInScreen = firstVisibleItem + visibleItemCount;
        if( (lastInScreen == (totalItemCount - 5)) && !(isMore) && isNextpage)
        {
            Log.d("PAGE", "Current page = "+nextPage);
            
            // Set before the request so that further scroll events cannot start a second request
            // for the same page. onSuccess clears it, and so does an error other than 100.
            isMore = true;
            
            requestPosts();
        }
	}

	/**
	 * Called by the done action with the edited post and by back with the post being cancelled.
	 */
	public interface OnEditPostListener
	{
		public void onFinish( Post item );

		public void onCancel( Post item );
	}
	
	/**
	 * On success sets the shared hasFacebookAlbum flag, so the next requestPosts skips the album
	 * step and fetches posts.
	 */
	public void getAlbuns()
	{
		AlbumsService.getAlbums( PostsSelectionActivity.this, BudweiserApplication.getInstance().getVideoCredential().getSessionId(), ChoosePhotosActivity.ImagesOrigin.FACEBOOK.getOrigin(),
                AlbumsService.getUserInfo(ChoosePhotosActivity.ImagesOrigin.FACEBOOK), new AlbumsService.OnGetAlbumsListener() {

            @Override
            public void onSuccess( JsonArray array )
            {
            	ChoosePhotosActivity.hasFacebookAlbum = true;
                requestPosts();
            }

            @Override
            public void onError( int errorCode )
            {
                // Failure shows a toast only; no retry is made and posts are not requested.
                Toast.makeText(PostsSelectionActivity.this, R.string.message_dialog_internal_error, Toast.LENGTH_SHORT ).show();
            } });
	}
}
