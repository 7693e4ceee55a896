/*
 * Lists the user's recorded videos. onCreate finds the views and starts MyMoviesTask, which
 * reports back through onResult, and tapping a row opens MovieActivity for that video.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;
import br.com.torrario.budweiser.greatexperience.task.MyMoviesTask;
import br.com.torrario.budweiser.greatexperience.ui.adapter.MyMoviesAdapter;

import java.util.List;

public class MyMoviesActivity extends BaseActivity implements MyMoviesTask.MyMoviesTaskListener, AdapterView.OnItemClickListener {


    private ListView mListMyMovies;
    private MyMoviesAdapter moviesAdapter;
    private RelativeLayout mLayoutEmptyView;
    private MyMoviesTask myMoviesTask;


    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_my_movies);
        initViews();
        getVideos();
    }


    private void initViews() {

        mListMyMovies = (ListView) findViewById(R.id.list_my_movies);
        mLayoutEmptyView = (RelativeLayout) findViewById(R.id.no_movies_container);
        mListMyMovies.setOnItemClickListener(this);

    }


    /**
     * The task receives this activity twice; as a MyMoviesTaskListener, it is the one that
     * receives onResult.
     */
    private void getVideos() {
        myMoviesTask = new MyMoviesTask(this, this);
        myMoviesTask.execute();
    }

    @Override
    public void onResult( List<VideoMemoryCup> videos ) {
        // A null or empty list shows the empty-state container. The adapter is created only when
        // at least one video arrives.
        if (videos != null && videos.size() > 0) {

            moviesAdapter = new MyMoviesAdapter(MyMoviesActivity.this, R.layout.adapter_my_movies, videos);
            mListMyMovies.setAdapter(moviesAdapter);
            mListMyMovies.setVisibility(View.VISIBLE);
        } else {
            mLayoutEmptyView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
        // Relies on moviesAdapter, which onResult sets before the list can have any row to tap.
        // MovieActivity receives the video id under video_memory_cup and the screen type movie.
        VideoMemoryCup video = moviesAdapter.getItem(position);
        Bundle args = new Bundle();
        args.putString("type_screen", "movie");
        args.putLong("video_memory_cup", video.getId());
        openActivity(this, MovieActivity.class, args);
    }
}
