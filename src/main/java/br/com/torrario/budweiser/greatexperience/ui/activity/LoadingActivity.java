/*
 * Drives the last step of making a video from the images chosen on CreateMovieActivity. The upload
 * callbacks chain one request per device image through the 1-based counter. The last success hands
 * over to createMovie, whose success schedules the videoProcessing poll. A poll that returns a url
 * starts downloadVideo, and its completion saves the record and opens MovieActivity. The shared
 * static selectedImages and videoContent on CreateMovieActivity are updated in place with the
 * server's ids, so the video request sent later carries them.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Match;
import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.model.videoapi.VideoContent;
import br.com.torrario.budweiser.greatexperience.model.videoapi.VideoProcess;
import br.com.torrario.budweiser.greatexperience.ui.widget.HoloCircularProgressBar;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.videoapi.service.ImagesService;
import br.com.torrario.budweiser.greatexperience.videoapi.service.VideoService;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Uploads the selected device images one at a time, then asks the API to create the video. It
 * polls every 5 seconds until a url comes back, downloads the mp4 into Movies/Budweiser,
 * saves a VideoMemoryCup and opens the preview.
 */
public class LoadingActivity extends BaseActivity implements ImagesService.OnSendImagesListener
{
	/**
	 * Filled by the poll with the server url and thumb; the download callback later reads the
	 * thumb from it.
	 */
	private VideoMemoryCup video;
	private VideoProcess videoProcess;
	private List<Image> deviceImages;
	/**
	 * 1-based position in deviceImages of the image being uploaded; getParameters and onSuccess
	 * read index counter - 1.
	 */
	private int counter = 1;
	private TextView mProgressLabelView;
	private ObjectAnimator mProgressBarAnimator;
	/**
	 * While true, each end of the progress animation starts the opposite sweep; stopLoading clears
	 * it.
	 */
	private boolean animationLoop = true;
	private boolean startAnimation = false;
	private HoloCircularProgressBar mProgressLoadingView;
	private Match match;
	private Handler handler = new Handler();
	/**
	 * Built in createMovie and used as the file name of the downloaded mp4.
	 */
	private String videoName;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_loading );

		initViews();
		// Pegando o parametro enviado na activity anterior
		if ( getIntent().getExtras().get( "match" ) != null )
		{
			Gson gson = new Gson();
			// The "match" extra is a JSON string. createMovie reads the team names from the parsed
			// Match.
			match = gson.fromJson( getIntent().getExtras().get( "match" ).toString(), Match.class );
		}
		// Pegando as imagens do device
		joinAlbumImages();
		// Only images with DEVICE origin need uploading; with none, video creation starts at once.
		if ( deviceImages.size() > 0 )
			// Networking
			// Enviando imagens do device ao servidor
			uploadDeviceImages();
		else
			// Enviando para o video processamento
			createMovie();
	}

	/**
	 * Inicia a associacao das variaveis com o XML
	 */
	private void initViews()
	{
		// Instanciando as images do device
		deviceImages = new ArrayList<Image>();
		mProgressLoadingView = (HoloCircularProgressBar) findViewById( R.id.progress_loading );
		mProgressLabelView = (TextView) findViewById( R.id.progress_label );
	}

	/**
	 * Separando as imagens selecionadas que vieram do device
	 */
	private void joinAlbumImages()
	{
		for ( Image i : CreateMovieActivity.selectedImages )
			if ( i.getOrigin() == ChoosePhotosActivity.ImagesOrigin.DEVICE )
				deviceImages.add( i );
	}

	/**
	 * Enviando o arquivo para o servidor
	 */
	private void uploadDeviceImages()
	{
		// Label shows the current position followed by the total, e.g. counter 2 of 5 images gives
		// the formatted text plus " 5".
		mProgressLabelView.setText( String.format( getString( R.string.loading_uploading_photos_label ),
				counter ) + " " + deviceImages.size() );
		// Enviando a imagem
		ImagesService.sendImage( this, getParameters(), this );
	}

	/**
	 * Definindo os parametros que serao enviados para a API
	 */
	private JsonObject getParameters()
	{
		String imagePath = deviceImages.get( counter - 1 ).getSourceFullImage();
		JsonObject json = new JsonObject();
		json.addProperty( "userId", BudweiserApplication.getInstance().getUserOrStored().get_id() );
		json.addProperty( "sessionId", BudweiserApplication.getInstance().getVideoCredential().getSessionId() );
		// Takes the text after the last "/", so "/sdcard/DCIM/a.jpg" sends "a.jpg"; a path without
		// "/" is sent whole, since lastIndexOf returns -1.
		json.addProperty( "fileName", imagePath.substring( imagePath.lastIndexOf( "/" ) + 1 ) );
		json.addProperty( "filePath", imagePath );
		return json;
	}

	/**
	 * Enviando para a API o VideoData
	 */
	private void createMovie()
	{
		mProgressLabelView.setText( getString( R.string.loading_processing_video_label ) );

		StringBuilder sb = new StringBuilder();
		// With language "pt" the first name in each team list is used, otherwise the second. For
		// example, teams A and B give "A x B.mp4".
		sb.append( BudweiserUtil.getLanguage().equalsIgnoreCase( "pt" ) ? match.getTeam1().get( 0 ).getName()
				: match.getTeam1().get( 1 ).getName() );
		sb.append( " x " );
		sb.append( BudweiserUtil.getLanguage().equalsIgnoreCase( "pt" ) ? match.getTeam2().get( 0 ).getName()
				: match.getTeam2().get( 1 ).getName() );
		sb.append( ".mp4" );
		videoName = sb.toString();

		// inicia progresso
		startLoading();
		
		// Tratando a sequencia para ficar conforme deve na requisicao
		Gson gson = new Gson();
		JsonObject videoParameters = new JsonObject();
		JsonParser parser = new JsonParser();
		// videoContent is serialized with Gson and parsed back, because createVideo takes a
		// JsonObject, not the model.
		videoParameters = (JsonObject)parser.parse( gson.toJson( CreateMovieActivity.videoContent, VideoContent.class ) );

		// Enviando a requisicao
		VideoService.createVideo( this, videoParameters, BudweiserApplication.getInstance().getVideoCredential()
				.getSessionId(), new VideoService.OnCreateVideoListener()
		{

			@Override
			public void onSuccess( JsonObject result )
			{
				// A null result neither schedules the poll nor shows an error.
				if ( result != null )
				{
					Gson gson = new Gson();
					videoProcess = gson.fromJson( result, VideoProcess.class );
					// The first status check runs 5 seconds after the process id arrives.
					handler.postDelayed( videoProcessing, 5000 );
				}
					
			}

			@Override
			public void onError( int errorCode )
			{
				Log.e( "Erro", "Erro processamento video " + errorCode );
				BudweiserUtil.showMessage( LoadingActivity.this, getSupportFragmentManager(),
						getString( R.string.msg_error_title_video_processing ),
						getString( R.string.msg_error_video_processing ), getString( R.string.dialog_button_ok ) );
			}
		} );
	}

	private final Runnable videoProcessing = new Runnable()
	{
		public void run() 
		{
			// Reschedules itself every 5 seconds until the result has a non-empty url; onDestroy
			// removes any pending run.
			VideoService.getVideo( LoadingActivity.this,  videoProcess.getProcessId(), new VideoService.OnGetVideoListener() {
				
				@Override
				public void onSuccess( JsonObject result )
				{
					if(result != null && !TextUtils.isEmpty(result.get("url").getAsString()))
					{
						video = new VideoMemoryCup( LoadingActivity.this );
						if(result != null)
						{
							if(!TextUtils.isEmpty(result.get("url").getAsString()))
							{
								video.setUrl(result.get("url").getAsString());
								// The completion callback of the download later reads the thumb
								// from this video field.
								downloadVideo(video.getUrl());
							}
								
							if(!TextUtils.isEmpty(result.get("thumb").getAsString()))
								video.setThumb(result.get("thumb").getAsString());
						}
						
					}
					else
					{
						handler.postDelayed( videoProcessing, 5000 );
					}
				}
				
				@Override
				public void onError( int errorCode )
				{
					Log.e( "ERROR", "Erro processamento video " + errorCode );
					BudweiserUtil.showMessage( LoadingActivity.this, getSupportFragmentManager(),
							getString( R.string.msg_error_title_video_processing ),
							getString( R.string.msg_error_video_processing ), getString( R.string.dialog_button_ok ) );
				}
			} );
		}
	};
	
	/**
	 * Writes the mp4 to Movies/Budweiser/ under videoName, creating the folder first. It then
	 * registers the file with the media scanner, saves a VideoMemoryCup and opens the preview.
	 */
	private void downloadVideo( final String url)
	{
		StringBuilder pathsave = new StringBuilder();
		pathsave.append( Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_MOVIES ) ).append("/Budweiser/");
		new File( pathsave.toString() ).mkdirs();

		// Ends the back-and-forth loading sweep so the bar can show real download progress from
		// updateProgress.
		stopLoading();
		Ion.with(this).load(url).progress(new ProgressCallback() {

			public void onProgress( int downloaded, int total)
			{
				Log.d("DOWNLOAD", downloaded+" /"+total);
				updateProgress( downloaded, total );
				
			}
		})
			.write(new File( pathsave.toString(),videoName) ).setCallback( new FutureCallback<File>()
			{
				
				@Override
				public void onCompleted( Exception e, File result )
				{
					if(e == null && result != null)
					{
						{
							MediaScannerConnection.scanFile(LoadingActivity.this, new String[] {result.getAbsolutePath()}, null,
							        new MediaScannerConnection.OnScanCompletedListener() {
							    public void onScanCompleted(String path, Uri uri) {
							        Log.d("SCAN", "scanned : "+path);
							    }
							});
						}
						
						// A new record is built here rather than reusing the polled one; only its
						// thumb is copied over.
						VideoMemoryCup video = new VideoMemoryCup( LoadingActivity.this );
						video.setDateGame( videoProcess.getExpectedDate() );
						// The game name is the file name without ".mp4", e.g. "A x B.mp4" becomes
						// "A x B".
						video.setGame( result.getName().replace( ".mp4", "" ) );
						video.setPath( result.getPath() );
						video.setUrl( url );
						video.setThumb( LoadingActivity.this.video.getThumb() );
						video.setProcessId( videoProcess.getProcessId() );
						video.save();
						
						redirect( video );
					}
					else
					{
						Log.d("DOWNLOAD", e.getMessage(), e);
						BudweiserUtil.showMessage( LoadingActivity.this, getSupportFragmentManager(),
								getString( R.string.msg_error_title_video_processing ),
								getString( R.string.msg_error_video_processing ), getString( R.string.dialog_button_ok ) );
					}
					
				}
			});
	}
	
	/**
	 * Abre a tela de preview do video baixado
	 */
	private void redirect( VideoMemoryCup video )
	{
		Bundle extras = new Bundle();
		extras.putString( "type_screen", "preview" );
		extras.putLong( "video_memory_cup", video.getId() );
		// Request code 2371; onActivityResult handles what MovieActivity returns.
		openActivity( this, MovieActivity.class, extras, 2371 );
	}

	@Override
	public void onSuccess( JsonObject result )
	{
		Gson gson = new Gson();
		// Copies the server's id, thumb and full values onto the device image being uploaded, then
		// spreads them to the shared lists.
		Image image = gson.fromJson( result, Image.class );
		Image deviceImg = deviceImages.get( counter - 1 );
		deviceImg.setImageId( image.getImageId() );
		deviceImg.setThumb(image.getThumb());
		deviceImg.setFull(image.getFull());
		
		updateSelectedDeviceImages( deviceImg );
		
		// Fraction of uploads done, e.g. the 2nd of 4 images sets 0.5.
		float progress = (float) counter / deviceImages.size();
		mProgressLoadingView.setProgress(progress);

		// Verificando se e a ultima imagem a ser enviada
		if ( counter < deviceImages.size() )
		{
			counter++;
			uploadDeviceImages();
		}
		else
			createMovie();
	}

	/**
	 * selectedImages and the Image entries of videoContent's sequence are matched to the uploaded
	 * image by source path. Every match in selectedImages is updated, but only the first in the
	 * sequence, because of the break; sequence entries that are not Image are skipped.
	 */
	private void updateSelectedDeviceImages( Image image )
	{
		for ( Image i : CreateMovieActivity.selectedImages )
			if ( i.getSourceFullImage().equals( image.getSourceFullImage() ) )
			{
				i.setFull( image.getFull() );
				i.setThumb( image.getThumb() );
				i.setImageId( image.getImageId() );
			}
		
		for(int i=0; i < CreateMovieActivity.videoContent.getSequence().size(); i++)
		{
			Object tmp = CreateMovieActivity.videoContent.getSequence().get( i );
			if(tmp instanceof Image)
			{
				Image imageTmp = ( Image ) tmp;
				if(image.getSourceFullImage().equals( imageTmp.getSourceFullImage() ) )
				{
					imageTmp.setFull( image.getFull() );
					imageTmp.setThumb( image.getThumb() );
					imageTmp.setImageId( image.getImageId() );
					break;
				}
			}
		}
	}

	@Override
	public void onError( int errorCode )
	{
		// counter is not advanced, and no further upload or video creation is started; the error
		// dialog's OK ends this screen.
		Log.e( "Erro", "Erro número " + errorCode );
		BudweiserUtil.showMessage( LoadingActivity.this, getSupportFragmentManager(),
				getString( R.string.msg_error_title_video_processing ),
				getString( R.string.msg_error_video_processing ), getString( R.string.dialog_button_ok ) );
	}

	/**
	 * startAnimation keeps a second call from starting another animator while one is running.
	 */
	public void startLoading()
	{
		if ( !startAnimation )
		{
			animationLoop = true;
			startAnimation = true;
			animate( mProgressLoadingView, null, 1f, 1000 );
		}
	}

	/**
	 * animationLoop is cleared before cancel because cancel ends the animation, and onAnimationEnd
	 * would otherwise start the next sweep.
	 */
	public void stopLoading()
	{
		if ( mProgressBarAnimator != null )
		{
			animationLoop = false;
			startAnimation = false;
			mProgressBarAnimator.cancel();
		}
	}

	/**
	 * Animates the bar's "progress" property to the given value. At each end, while animationLoop
	 * holds, it calls itself with the opposite target, so the bar sweeps 1 to 0 to 1 in 1-second
	 * steps until stopLoading.
	 */
	private void animate( final HoloCircularProgressBar progressBar, final Animator.AnimatorListener listener,
			final float progress, final int duration )
	{

		mProgressBarAnimator = ObjectAnimator.ofFloat( progressBar, "progress", progress );
		mProgressBarAnimator.setDuration( duration );

		mProgressBarAnimator.addListener( new Animator.AnimatorListener()
		{

			@Override
			public void onAnimationCancel( Animator animation )
			{
				// Ending here makes a cancel pass through onAnimationEnd, which sets the final
				// progress.
				animation.end();
			}

			@Override
			public void onAnimationEnd( Animator animation )
			{
				progressBar.setProgress( progress );
				if ( animationLoop )
				{
					if ( progress == 1f )
						animate( mProgressLoadingView, null, 0.0f, 1000 );
					else animate( mProgressLoadingView, null, 1f, 1000 );
					
				}

			}

			@Override
			public void onAnimationRepeat( Animator animation )
			{

			}

			@Override
			public void onAnimationStart( Animator animation )
			{

			}
		} );
		if ( listener != null )
		{
			mProgressBarAnimator.addListener( listener );
		}
		mProgressBarAnimator.reverse();
		mProgressBarAnimator.addUpdateListener( new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate( ValueAnimator animation )
			{
				progressBar.setProgress( (Float) animation.getAnimatedValue() );
			}
		} );
		mProgressBarAnimator.start();

	}

	@Override
	protected void onDestroy()
	{
		handler.removeCallbacks(videoProcessing);
		super.onDestroy();
	}
	
	private void updateProgress( final int value, final int total)
	{
		try
		{
			// The download progress callback is not assumed to run on the UI thread, so the view
			// is updated through runOnUiThread.
			runOnUiThread( new Runnable() {
				
				@Override
				public void run()
				{
					// total * 1f forces float division, e.g. 512 of 2048 bytes gives 0.25.
					float progress = value / ( total * 1f);
					Log.d("DOWNLOAD", "PROGRESS: " + progress);
					mProgressLoadingView.setProgress( progress );
					
				}
			});
		}
		catch(Exception e)
		{
			Log.d("PROGRESSE", e.getMessage(),e);
		}
	}
	
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		super.onActivityResult( requestCode, resultCode, data );
		// Passes the preview's result back only when it returned RESULT_FIRST_USER with both
		// extras, and cancels otherwise. Either way this screen finishes.
		if(resultCode == RESULT_FIRST_USER && data.hasExtra( "type_screen" ) && data.hasExtra( "video_memory_cup" ))
			setResult( RESULT_FIRST_USER, data);
		else setResult( RESULT_CANCELED );
		
		finish();
	}
	
	@Override
	public void onPositiveButtonClicked( int requestCode )
	{
		super.onPositiveButtonClicked( requestCode );
		// Used when OK is pressed on one of this screen's error dialogs.
		setResult( RESULT_CANCELED );
		finish();
	}
}
