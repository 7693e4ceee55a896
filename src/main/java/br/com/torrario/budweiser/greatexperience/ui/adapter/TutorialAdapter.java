/*
 * Pages a tutorial in a ViewPager, with one TutorialFragment per entry of pages. Only the array's
 * length is used, both as the page count and as the total passed to each fragment. Every page
 * shows the same indicator drawable, and every fragment created receives the shared button
 * listener.
 */
package br.com.torrario.budweiser.greatexperience.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.ui.fragment.TutorialFragment;

import com.viewpagerindicator.IconPagerAdapter;

public class TutorialAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

    private int[] pages;
    private TutorialFragment.OnButtonClickListener onButtonClickListener;

    public TutorialAdapter(FragmentManager fm, int[] pages, TutorialFragment.OnButtonClickListener onButtonClickListener) {
        super(fm);

        this.onButtonClickListener = onButtonClickListener;
        this.pages = pages;
    }

    @Override
    public Fragment getItem(final int position) {

        // FragmentPagerAdapter calls getItem only when no fragment exists yet for a position, so
        // the listener is set on each new instance here.
        TutorialFragment tutorialFragment = TutorialFragment.newInstance(position, pages.length);
        tutorialFragment.setOnButtonClickListener(onButtonClickListener);

        return tutorialFragment;
    }

    @Override
    public int getIconResId(int i) {
        return R.drawable.selector_indicator;
    }

    @Override
    public int getCount() {
        return pages.length;
    }
}
