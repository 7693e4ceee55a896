/*
 * Binds ListItem rows of the home menu into a fixed row layout. Each row's icon and label are
 * resolved from resource names at bind time. When the list holds exactly five items, every row is
 * given the fixed height home_menu_special_size.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.ListItem;

import java.util.List;

public class HomeAdapter extends ArrayAdapter<ListItem> {
	
	/**
	 * The same list given to super, kept so getView can test its size.
	 */
	List<ListItem> items;
	RelativeLayout curr_row_height;

	public HomeAdapter(Context context, int resource, List<ListItem> objects) {
		super(context, resource, objects);
		items = objects;
	}

	public int dpToPixel(int dimen) {
		// Takes a dimension resource id and returns that dimension as a pixel size from
		// getDimensionPixelSize; it does no dp math of its own.
		return getContext().getResources().getDimensionPixelSize(dimen);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder vh;
		
		if (convertView == null) {
			vh = new ViewHolder();
			
			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.home_list_item, parent, false);
			
			vh.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
			vh.label = (TextView) convertView.findViewById(R.id.list_item_label);
			vh.row_height = (RelativeLayout) convertView.findViewById(R.id.curr_row_height);
			
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		ListItem item = getItem(position);
		
		// getResource and getLabel must name a drawable and a string in the app package.
		// getIdentifier returns 0 for a name it cannot find.
		vh.icon.setImageResource(getContext().getResources().getIdentifier(item.getResource(), "drawable", getContext().getPackageName()));
		vh.label.setText(getContext().getResources().getIdentifier(item.getLabel(), "string", getContext().getPackageName()));
		
		// Rows use the special height only at exactly five items. Other counts keep the height
		// from the layout.
		if (items.size() == 5) {
			int height = dpToPixel(R.dimen.home_menu_special_size);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height);
			convertView.setLayoutParams(params);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView label;
		RelativeLayout row_height;
	}

}
