/*
 * Renders each Match as a row with both teams' names and flags, recycling rows through a
 * ViewHolder kept in the view tag. Each team is a list of localized entries. Index 0 supplies the
 * name when BudweiserUtil.getLanguage() is "pt" in any case, and index 1 supplies it otherwise.
 * The flag always comes from index 0, so a team list needs two entries whenever the language is
 * not Portuguese.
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
import br.com.torrario.budweiser.greatexperience.model.Match;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import java.util.List;

public class MatchesAdapter extends ArrayAdapter<Match>{
    /**
     * Layout chosen by the caller; it must contain the four match_item views looked up in getView.
     */
    private int resource;

    public MatchesAdapter(Context context, int resource, List<Match> objects) {
        super(context, resource, objects);

        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, parent, false);
            vh = new ViewHolder();
            vh.team1Flag = (ImageView) convertView.findViewById(R.id.match_item_team1_flag);
            vh.team2Flag = (ImageView) convertView.findViewById(R.id.match_item_team2_flag);
            vh.team1Name = (TextView) convertView.findViewById(R.id.match_item_team1_name);
            vh.team2Name = (TextView) convertView.findViewById(R.id.match_item_team2_name);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Match match = getItem(position);

        // With language "PT" both names come from entry 0; with "en" they come from entry 1.
        if (BudweiserUtil.getLanguage().equalsIgnoreCase("pt")) {
            vh.team1Name.setText(match.getTeam1().get(0).getName());
            vh.team2Name.setText(match.getTeam2().get(0).getName());
        } else {
            vh.team1Name.setText(match.getTeam1().get(1).getName());
            vh.team2Name.setText(match.getTeam2().get(1).getName());
        }
        // The flag field is a name, resolved to a drawable ID at runtime through
        // BudweiserUtil.loadDrawableFromName.
        vh.team1Flag.setImageResource(BudweiserUtil.loadDrawableFromName(getContext(), match.getTeam1().get(0).getFlag()));
        vh.team2Flag.setImageResource(BudweiserUtil.loadDrawableFromName(getContext(), match.getTeam2().get(0).getFlag()));

        return convertView;
    }

    public class ViewHolder {
        ImageView team1Flag;
        ImageView team2Flag;
        TextView team1Name;
        TextView team2Name;
    }
}
