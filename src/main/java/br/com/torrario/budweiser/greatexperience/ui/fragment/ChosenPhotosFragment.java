/*
 * Shows the images in the static list CreateMovieActivity.selectedImages in a grid and handles
 * delete requests from the grid's adapter. A deletion removes the image from videoContent and from
 * that list, refreshes the grid and notifies the OnChosenPhotosListener. When the list becomes
 * empty, the fragment asks the host ChoosePhotosActivity to replace it with NoChosenPhotoFragment.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Image;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.adapter.SelectedImagesAdapter;

public class ChosenPhotosFragment extends Fragment implements SelectedImagesAdapter.OnDeleteImageListener {

    /**
     * Must be set through setOnChosenPhotosListener before any delete, because onDelete calls it
     * without a null check.
     */
    private OnChosenPhotosListener onChosenPhotosListener;
    private SelectedImagesAdapter mAdapter;
    private GridView mGridView;

    public static ChosenPhotosFragment newInstance() {
        return new ChosenPhotosFragment();
    }

    public OnChosenPhotosListener getOnChosenPhotosListener() {
        return onChosenPhotosListener;
    }

    public void setOnChosenPhotosListener(OnChosenPhotosListener onChosenPhotosListener) {
        this.onChosenPhotosListener = onChosenPhotosListener;
    }

    public ChosenPhotosFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chosen_photos, container, false);

        mGridView = (GridView) view.findViewById(R.id.selected_photos_gridview);

        // The adapter is built from CreateMovieActivity.selectedImages, the same list that
        // onDelete edits before calling notifyDataSetChanged.
        mAdapter = new SelectedImagesAdapter(getActivity(), R.layout.selected_images_item,
                CreateMovieActivity.selectedImages, this);
        mGridView.setAdapter(mAdapter);

        return view;
    }

    @Override
    public void onDelete(int position) {
        // The image is read before it is removed by index, since removing it shifts the later
        // elements down by one.
        Image image = CreateMovieActivity.selectedImages.get(position);
        CreateMovieActivity.videoContent.removeImage(image);
        CreateMovieActivity.selectedImages.remove(position);
        mAdapter.notifyDataSetChanged();
        onChosenPhotosListener.onRefresh();
        // This cast requires the host to be a ChoosePhotosActivity.
        if (CreateMovieActivity.selectedImages.size() == 0) {
            ((ChoosePhotosActivity) getActivity()).changeFragment(NoChosenPhotoFragment.newInstance(),
                    R.id.selected_photos_container, false);
        }
    }

    public interface OnChosenPhotosListener {
        void onRefresh();
    }
}
