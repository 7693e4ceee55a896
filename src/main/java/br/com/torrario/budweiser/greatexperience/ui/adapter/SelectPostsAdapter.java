/*
 * Lists posts to choose from while building a movie, with each post's date and its edited text if
 * present, or its original text otherwise. No selection state is kept here. Each row checks
 * membership in the static CreateMovieActivity.selectedPosts through
 * BudweiserUtil.listContainsPost, so the owner must refresh the adapter after changing that list.
 * Selected rows get a translucent background and the not-filled text colour, and other rows get
 * the activity background with gold text.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.videoapi.Post;
import br.com.torrario.budweiser.greatexperience.ui.activity.CreateMovieActivity;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import java.util.List;

public class SelectPostsAdapter extends ArrayAdapter<Post> {

    /**
     * Layout chosen by the caller; it must contain post_content and post_date.
     */
    private int resource;

    public SelectPostsAdapter(Context context, int resource, List<Post> objects) {
        super(context, resource, objects);

        this.resource = resource;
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
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Post post = getItem(position);

        // Only null falls back to the original text, so an edited text that is empty still wins.
        if (post.getEditedText() != null) {
            vh.post.setText(post.getEditedText());
        } else {
            vh.post.setText(post.getText());
        }
        vh.date.setText(BudweiserUtil.convertDateToString(post.getPublishDate(), "dd/MM/yyyy - HH:mm"));

        // A null selection list is treated like an empty one, and every row gets the unselected
        // styling.
        if (CreateMovieActivity.selectedPosts != null) {
            if (BudweiserUtil.listContainsPost(CreateMovieActivity.selectedPosts, post)) {
                // Every branch sets the background and both text colours, which a recycled row
                // needs in order to drop the highlight it showed for a previous post.
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.activity_background_with_alpha_20));
                vh.post.setTextColor(getContext().getResources().getColor(R.color.edit_text_color_not_filled));
                vh.date.setTextColor(getContext().getResources().getColor(R.color.edit_text_color_not_filled));
            } else {
                convertView.setBackgroundColor(getContext().getResources().getColor(R.color.activity_background));
                vh.post.setTextColor(getContext().getResources().getColor(R.color.gold_text_color));
                vh.date.setTextColor(getContext().getResources().getColor(R.color.gold_text_color));
            }
        } else {
            convertView.setBackgroundColor(getContext().getResources().getColor(R.color.activity_background));
            vh.post.setTextColor(getContext().getResources().getColor(R.color.gold_text_color));
            vh.date.setTextColor(getContext().getResources().getColor(R.color.gold_text_color));
        }

        return convertView;
    }

    static class ViewHolder {
        TextView post;
        TextView date;
    }
}
