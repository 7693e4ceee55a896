/*
 * Lists VideoMemoryCup entries as rows showing the game title, the game date and a thumbnail
 * loaded asynchronously by the Universal Image Loader singleton. Rows are always inflated from
 * adapter_my_movies, whatever resource is passed to the constructor. initViews looks the views up
 * once per new row and caches them in a ViewHolder stored in the row's tag. The date pattern
 * depends on the current language.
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
import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class MyMoviesAdapter extends ArrayAdapter<VideoMemoryCup> {

    private LayoutInflater inflater;

    public MyMoviesAdapter(Context context, int resource, List<VideoMemoryCup> objects) {
        super(context, resource, objects);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_my_movies,parent,false);
            viewHolder = new ViewHolder();
            initViews(viewHolder,convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }
        VideoMemoryCup video = getItem(position);
        viewHolder.title.setText(video.getGame());
        String format;
        // With "pt" (case ignored) the day comes before the month: day 5 of month 3 reads
        // 05/03/yyyy, while any other language reads 03/05/yyyy.
        if(BudweiserUtil.getLanguage().equalsIgnoreCase("pt")) {
            format = "dd/MM/yyyy";
        } else {
            format = "MM/dd/yyyy";
        }
        viewHolder.date.setText(BudweiserUtil.convertDateToString(video.getDateGame(), format));
        // Uses the loader's default display options, so the ImageLoader singleton must already be
        // initialised before the list is shown.
        ImageLoader.getInstance().displayImage(video.getThumb(), viewHolder.imageThumb);

        return convertView;
    }

    /**
     * Fills the holder with the row's views; called only when a row is first inflated.
     */
    private void initViews(ViewHolder viewHolder, View view) {
        viewHolder.title = (TextView)view.findViewById(R.id.my_movies_title);
        viewHolder.date = (TextView)view.findViewById(R.id.my_movies_date);
        viewHolder.imageThumb = (ImageView)view.findViewById(R.id.my_movies_image_thumb);
        viewHolder.imagePlayer = (ImageView)view.findViewById(R.id.btn_player);
    }

    private class ViewHolder {
        public TextView title;
        public TextView date;
        public ImageView imageThumb;
        public ImageView imagePlayer;
    }
}
