/*
 * Lists Music entries with their name, artist and a play button. A single click listener from the
 * caller is attached to each newly inflated row's play button. On every bind the current Music is
 * stored in that button's tag, so the listener can find the tapped track through v.getTag()
 * instead of a position.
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
import br.com.torrario.budweiser.greatexperience.model.Music;

import java.util.List;

public class SoundAdapter extends ArrayAdapter<Music> {

    private int resource;

    private View.OnClickListener onClickListener;

    /**
     * Kept as a field rather than a local, so after each getView it refers to the holder of the
     * row just bound.
     */
    private ViewHolder vh = null;

    public SoundAdapter(Context context, int resource, List<Music> objects, View.OnClickListener onClickListener) {
        super(context, resource, objects);

        this.resource = resource;
        this.onClickListener = onClickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            vh = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            vh.buttonPlay = (ImageView) convertView.findViewById(R.id.button_play);
            vh.musicName = (TextView) convertView.findViewById(R.id.music_name);
            vh.artistName = (TextView) convertView.findViewById(R.id.artist_name);
            // Attached only on inflation, because the listener is shared and reads the track from
            // the button's tag.
            vh.buttonPlay.setOnClickListener(onClickListener);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Music music = getItem(position);
        vh.musicName.setText(music.getName());
        vh.artistName.setText(music.getArtist());
        // Set again on every bind so a recycled button reports its current track, not the track it
        // showed first.
        vh.buttonPlay.setTag(music);

        return convertView;
    }

    public class ViewHolder {
        ImageView buttonPlay;
        TextView musicName;
        TextView artistName;
    }
}
