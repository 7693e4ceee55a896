/*
 * Shows picked images as rounded thumbnails, each with a progress spinner and a delete button.
 * getView picks the source for each image. When the full URL starts with "http", the remote
 * thumbnail URL is loaded; otherwise the local full-size path is turned into a file URI. Both
 * paths go through loadImage, which asks the Universal Image Loader singleton to display the image
 * with placeholders and toggles the spinner from the loader's callbacks. Deletion is only reported
 * by position to OnDeleteImageListener; the adapter removes nothing itself.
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

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.ui.widget.RoundedImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.List;

public class SelectedImagesAdapter extends ArrayAdapter<Image> {

    /**
     * Layout chosen by the caller; it must contain gallery_thumb, progress and button_delete.
     */
    private int resource;

    /**
     * Not null-checked; it receives the position bound to the row whose delete button was tapped.
     */
    private OnDeleteImageListener onDeleteImageListener;

    private List<Image> images;

    private boolean selected;

    private List<Image> selectedImages;

    public SelectedImagesAdapter(Context context, int resource, List<Image> images, OnDeleteImageListener onDeleteImageListener) {
        super(context, resource, images);

        this.resource = resource;
        this.images = images;
        this.onDeleteImageListener = onDeleteImageListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            vh.thumb = (RoundedImageView) convertView.findViewById(R.id.gallery_thumb);
            vh.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            vh.btnDelete = (ImageView) convertView.findViewById(R.id.button_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled row deletes its current position
        vh.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteImageListener.onDelete(position);
            }
        });

        Image image = getItem(position);
        // A full value starting with "http" (including https) loads the remote thumb. A null full
        // value, or a path such as "/storage/a.jpg", goes to the file branch using
        // sourceFullImage.
        if (image.getFull() != null && image.getFull().startsWith("http")) {
            loadImage(image.getThumb(), vh);
        } else {
            loadImageFromFile(image.getSourceFullImage(), vh);
        }

        return convertView;
    }

    private void loadImageFromFile(String path, final ViewHolder vh) {
        loadImage("file://" + path, vh);
    }

    private void loadImage(String uri, final ViewHolder vh) {
        // The spinner is shown before every load and hidden once the loader reports completion,
        // failure or cancellation.
        vh.progress.setVisibility(View.VISIBLE);
        // Images are cached in memory and on disc. One placeholder covers an empty URI, a failed
        // load and the loading period. The options are rebuilt on every call.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .showImageForEmptyUri(R.drawable.placeholder210)
                .showImageOnFail(R.drawable.placeholder210)
                .showImageOnLoading(R.drawable.placeholder210)
                .build();
        // The callbacks close over this row's holder and only hide its spinner; the loader itself
        // sets the bitmap into vh.thumb.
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
        RoundedImageView thumb;
        ProgressBar progress;
        ImageView btnDelete;
    }

    /**
     * Receives the adapter position of the row whose delete button was tapped.
     */
    public interface OnDeleteImageListener {
        void onDelete(int position);
    }
}
