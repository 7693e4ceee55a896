/*
 * Lists the posts in the static list CreateMovieActivity.selectedPosts with a PostsAdapter and
 * handles that adapter's delete callbacks. Deleting a post removes it from videoContent and from
 * the adapter. When selectedPosts is empty, the host ChoosePostsActivity is asked to show
 * NoChosenPostFragment in its place.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePostsActivity;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.ui.adapter.PostsAdapter;

public class ChosenPostsFragment extends Fragment implements PostsAdapter.OnDeletePostListener {

    private PostsAdapter mAdapter;
    private ListView mListView;

    public static ChosenPostsFragment newInstance() {
        return new ChosenPostsFragment();
    }

    public ChosenPostsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chosen_posts, container, false);
        mListView = (ListView) view.findViewById(R.id.selected_posts_listview);
        // The adapter is built from the shared static list, which onDelete later checks to decide
        // whether to show the empty-state fragment.
        mAdapter = new PostsAdapter(getActivity(), R.layout.selected_post_item, CreateMovieActivity.selectedPosts, this);
        mListView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

	@Override
	public void onDelete(int position) {
		// The post at the position is looked up first, so it can be removed from videoContent and
		// from the adapter by object, not by index.
		Post post = mAdapter.getItem(position);
		CreateMovieActivity.videoContent.removePost(post);
		mAdapter.remove(post);
		mAdapter.notifyDataSetChanged();
		// This cast requires the host to be a ChoosePostsActivity.
		if (CreateMovieActivity.selectedPosts.size() == 0) {
			((ChoosePostsActivity) getActivity()).changeFragment(NoChosenPostFragment.newInstance(), R.id.selected_posts_container, false);
		}
	}
}
