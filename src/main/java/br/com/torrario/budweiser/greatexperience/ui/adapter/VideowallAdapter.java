/*
 * Fills each videowall row with its Menu's title, reusing ArrayAdapter's row inflation and
 * recycling.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Menu;

import java.util.List;

/**
 * Rows of the videowall list, one title per videowall.
 */
public class VideowallAdapter extends ArrayAdapter<Menu> {

	public VideowallAdapter(Context context, List<Menu> menus) {
		super(context, R.layout.videowall_list_item, R.id.videowall_title, menus);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// super inflates or recycles the row and sets the title view to the item's toString(). The
		// next line replaces that text with getTitle(), so Menu's toString plays no part.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(R.id.videowall_title)).setText(getItem(position).getTitle());
		return view;
	}
}
