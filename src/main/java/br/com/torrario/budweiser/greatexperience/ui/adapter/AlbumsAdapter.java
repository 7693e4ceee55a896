/*
 * Binds Album rows for a photo-album picker and reuses row children through a ViewHolder kept in
 * the view tag. For origin "device", each row's label and icon come from
 * AlbumsFragment.DeviceFolder, looked up by the last path segment of the album name. Any other
 * origin shows the album name and loads its thumbnail with Universal Image Loader while a spinner
 * is shown. Every row also shows how many images in CreateMovieActivity.selectedImages belong to
 * an album of the same name, using a plural string.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Album;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.fragment.AlbumsFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<Album> {

	private int resource;
	/**
	 * The value "device" selects the local-folder branch; any other value takes the remote branch.
	 * It is compared with equals, so it must not be null.
	 */
	private String origin;
	/**
	 * Reassigned on every device-row bind and read only within that same getView call.
	 */
	private AlbumsFragment.DeviceFolder deviceFolder;
	
	public AlbumsAdapter(Context context, int resource, List<Album> objects, String origin) {
		super(context, resource, objects);
		this.resource = resource;
		this.origin = origin;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		
		// Only new rows are inflated and have their children looked up. Recycled rows take the
		// holder from their tag.
		if (convertView == null) {
			vh = new ViewHolder();
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, parent, false);
			
			vh.coverAlbum = (ImageView) convertView.findViewById(R.id.album_thumb);
			vh.albumName = (TextView) convertView.findViewById(R.id.album_name);
			vh.selectedCounter = (TextView) convertView.findViewById(R.id.album_selected_photos_counter);
			vh.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		Album album = getItem(position);
		
		if (origin.equals("device")) {			
			// Example: "/storage/DCIM/Camera" gives "Camera". A name with no "/" gives lastIndexOf
			// -1, so the substring starts at 0 and keeps the whole name.
			String folderName = album.getName().substring(album.getName().lastIndexOf("/") + 1);

			deviceFolder = AlbumsFragment.DeviceFolder.getEnum(folderName);
			
			// Folders that map to DEFAULT show their raw folder name; known folders show a
			// localized name resource.
			if(deviceFolder == AlbumsFragment.DeviceFolder.DEFAULT) {
				vh.albumName.setText(folderName);
			} else {
				vh.albumName.setText(deviceFolder.getScreenNameRes());
			}
							
			vh.coverAlbum.setImageResource(deviceFolder.getDrawableRes());
			// Device albums load no remote image, so the spinner is hidden explicitly.
			vh.progress.setVisibility(View.GONE);
		} else {
			vh.albumName.setText(album.getName());
			loadImage(album.getThumb(), vh);
		}

		// Recounted on each bind, so each bind's cost grows with the size of the selection.
		int total = getImagesCounter(album);
		
		if (total > 0) {
			
			// total both selects the plural form and fills the format argument, e.g. 3 gives the
			// plural text with "3".
			String counter = getContext().getResources().getQuantityString(R.plurals.choose_photos_album_selected_photos_counter, total, total);
			vh.selectedCounter.setText(counter);
			vh.selectedCounter.setVisibility(View.VISIBLE);
		} else {
			// The text is cleared and hidden because a recycled row may still show the count of
			// another album.
			vh.selectedCounter.setText("");
			vh.selectedCounter.setVisibility(View.GONE);
		}

		return convertView;
	}
	
	private void loadImage(String uri, final ViewHolder vh) {
		
		// Caches in memory and on disc and shows placeholder210 while loading, on failure and for
		// an empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.placeholder210)
				.showImageOnFail(R.drawable.placeholder210)
				.showImageOnLoading(R.drawable.placeholder210)
				.build();
		
		// The listener only toggles the row's spinner: shown on start, hidden on complete, fail or
		// cancel.
		ImageLoader.getInstance().displayImage(uri, vh.coverAlbum, options, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				vh.progress.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				vh.progress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				vh.progress.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				vh.progress.setVisibility(View.GONE);
			}
		});
	}
	
	private int getImagesCounter(Album album) {
		int total = 0;

		// With no selection list, every album counts zero.
		if (CreateMovieActivity.selectedImages == null) {
			total = 0;
		} else {
			for (Image i : CreateMovieActivity.selectedImages) {
				// Images with no album are skipped. Matching is by album name, so two albums with
				// the same name share one count.
				if (i.getAlbum() != null) {
					if (i.getAlbum().getName().equals(album.getName()))
						total++;
				}
			}
		}

		return total;
	}
	
	static class ViewHolder {
		ImageView coverAlbum;
		TextView albumName, selectedCounter;
		ProgressBar progress;
	}

}
