/*
 * Page fragment for one match day. The day, in epoch ms, travels in the arguments Bundle, and the
 * view shows it through the util class's week day and date formatting.
 */
package br.com.torrario.budweiser.greatexperience.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

/**
 * One page of the match days: the week day and the date of the day it is given (epoch ms).
 */
public class DatesFragment extends Fragment {

	private static final String DAY = "day";

	/**
	 * Arguments survive when the system recreates the fragment through its no-argument
	 * constructor, whereas a field would be lost.
	 */
	public static DatesFragment newInstance(long day) {
		DatesFragment fragment = new DatesFragment();
		Bundle args = new Bundle();
		args.putLong(DAY, day);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dates, container, false);
		// A fragment built without newInstance has no arguments, so getArguments() is null here.
		long day = getArguments().getLong(DAY);
		((TextView) view.findViewById(R.id.dates_week_day)).setText(BudweiserUtil.getWeekDayName(day));
		((TextView) view.findViewById(R.id.dates_date)).setText(BudweiserUtil.formatDate(day));
		return view;
	}
}
