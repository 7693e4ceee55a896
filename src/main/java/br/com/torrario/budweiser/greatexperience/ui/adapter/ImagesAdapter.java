package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.widget.RoundedImageView;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class ImagesAdapter extends ArrayAdapter<Image> {

	private int resource;
	/**
	 * The value "device" selects file loading; any other value loads the thumbnail URL. It is
	 * compared with equals, so it must not be null.
	 */
	private String origin;
	private List<Image> images;
	/**
	 * Read and written only through isSelected and setSelected; getView never consults it.
	 */
	private boolean selected;

	public ImagesAdapter(Context context, int resource, List<Image> images, String origin) {
		super(context, resource, images);
		this.resource = resource;
		this.images = images;
		this.origin = origin;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder vh;

		// Only new cells are inflated and have their children looked up. Recycled cells take the
		// holder from their tag.
		if (convertView == null) {
			vh = new ViewHolder();

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(resource, parent, false);

			vh.thumb = (RoundedImageView) convertView.findViewById(R.id.gallery_thumb);
			vh.progress = (ProgressBar) convertView.findViewById(R.id.progress);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		Image image = getItem(position);

		// Device images use the full source file rather than a thumbnail.
		if (origin.equals("device")) {
			loadImageFromFile(image.getSourceFullImage(), vh);
		} else {
			loadImage(image.getThumb(), vh);
		}

		// Both branches set the border color, so a recycled cell never keeps the border of the
		// image it showed before.
		if(BudweiserUtil.listContainsImage(CreateMovieActivity.selectedImages, image)) {
			vh.thumb.setBorderColor(getContext().getResources().getColor(R.color.gold_text_color));        			
		} else {
			vh.thumb.setBorderColor(getContext().getResources().getColor(android.R.color.transparent));
		}


		return convertView;
	}

	private void loadImageFromFile(String path, ViewHolder vh) {
		loadImage("file://" + path, vh);
	}

	private void loadImage(String uri, final ViewHolder vh) {
		
		// The spinner is shown at the start of every load. The listener hides it when loading
		// completes, fails or is cancelled.
		vh.progress.setVisibility(View.VISIBLE);
		
		// Caches in memory and on disc and shows placeholder210 while loading, on failure and for
		// an empty URI.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.showImageForEmptyUri(R.drawable.placeholder210)
				.showImageOnFail(R.drawable.placeholder210)
				.showImageOnLoading(R.drawable.placeholder210)
				.build();

		// Only the three end callbacks are overridden, since the spinner is already shown above
		// before the load starts.
		ImageLoader.getInstance().displayImage(uri, vh.thumb, options, new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				vh.progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				vh.progress.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				vh.progress.setVisibility(View.GONE);
			}
		});
	}

	static class ViewHolder {
		ProgressBar progress;
		RoundedImageView thumb;
	}

}
