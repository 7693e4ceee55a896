/*
 * Shows each Post as a row with its text, its publish date formatted as "dd/MM/yyyy - HH:mm", and
 * a delete button. No deletion happens here. The button only reports the row's position to the
 * OnDeletePostListener, which must then change the list and refresh the adapter.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import java.util.ArrayList;
import java.util.List;

public class PostsAdapter extends ArrayAdapter<Post> {

    /**
     * Layout chosen by the caller; it must contain post_content, post_date and post_button_delete.
     */
    private int resource;

    /**
     * Called with the row position on a delete tap; it is not null-checked, so it must be
     * supplied.
     */
    private OnDeletePostListener onDeletePostListener;

    private List<Post> selectedPosts;

    public PostsAdapter(Context context, int resource, List<Post> objects, OnDeletePostListener onDeletePostListener) {
        super(context, resource, objects);

        this.resource = resource;
        this.onDeletePostListener = onDeletePostListener;
        selectedPosts = new ArrayList<Post>();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            vh.post = (TextView) convertView.findViewById(R.id.post_content);
            vh.date = (TextView) convertView.findViewById(R.id.post_date);
            vh.btnDelete = (ImageView) convertView.findViewById(R.id.post_button_delete);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Rebound on every call so a recycled row deletes its current position
        vh.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDeletePostListener.onDelete(position);
            }
        });

        // Always shows the original post text, never an edited version.
        Post post = getItem(position);
        vh.post.setText(post.getText());
        vh.date.setText(BudweiserUtil.convertDateToString(post.getPublishDate(), "dd/MM/yyyy - HH:mm"));

        return convertView;
    }

    static class ViewHolder {
        TextView post;
        TextView date;
        ImageView btnDelete;
    }

    /**
     * Implemented by the list's owner; the int is the position the row was bound to most recently.
     */
    public interface OnDeletePostListener {
        void onDelete(int position);
    }
}
