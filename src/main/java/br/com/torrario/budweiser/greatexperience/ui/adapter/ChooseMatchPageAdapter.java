/*
 * Pages one DatesFragment per entry in dates, built from the Long at that position, and reports
 * the list size as the page count. The list is stored by reference, so a change to the caller's
 * list also changes the pages.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import br.com.torrario.budweiser.greatexperience.ui.fragment.DatesFragment;

import java.util.List;

public class ChooseMatchPageAdapter extends FragmentStatePagerAdapter {

	List<Long> dates;

	public ChooseMatchPageAdapter(FragmentManager fm, List<Long> dates) {
		super(fm);
		this.dates = dates;
	}

	@Override
	public Fragment getItem(int position) {
		return DatesFragment.newInstance(dates.get(position));
	}

	@Override
	public int getCount() {
		return dates.size();
	}

}
