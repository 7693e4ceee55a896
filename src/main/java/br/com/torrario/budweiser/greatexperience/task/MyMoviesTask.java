/*
 * Loads every stored VideoMemoryCup record on a background thread and prunes each one whose video
 * file is missing, both from the returned list and from storage. It then hands the remaining
 * records, on the UI thread, to an optional listener.
 */
package br.com.torrario.budweiser.greatexperience.task;

import android.content.Context;
import android.os.AsyncTask;

import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MyMoviesTask extends AsyncTask<Void, Void, List<VideoMemoryCup>> {

    private Context context;
    private MyMoviesTaskListener listener;

    public MyMoviesTask(final Context context, final MyMoviesTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected List<VideoMemoryCup> doInBackground(Void... params) {
        List<VideoMemoryCup> videoMemoryCupList = VideoMemoryCup.listAll(VideoMemoryCup.class);

        Iterator<VideoMemoryCup> iterator = videoMemoryCupList.iterator();
        while (iterator.hasNext()) {
            VideoMemoryCup videoMemoryCup = iterator.next();
            File file = new File(videoMemoryCup.getPath());

            // Drop entries whose video file no longer exists on disk
            if (!file.exists()) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop. For example, three records with one missing file return a two-element
                // list, and that record is also deleted from storage.
                iterator.remove();
                videoMemoryCup.delete();
            }
        }

        return videoMemoryCupList;
    }

    @Override
    protected void onPostExecute(List<VideoMemoryCup> result) {
        super.onPostExecute(result);

        // With no listener the pruning still happens, but the result is discarded.
        if (listener != null) {
            listener.onResult(result);
        }
    }

    public interface MyMoviesTaskListener {
        void onResult(List<VideoMemoryCup> videoMemoryCupList);
    }
}
