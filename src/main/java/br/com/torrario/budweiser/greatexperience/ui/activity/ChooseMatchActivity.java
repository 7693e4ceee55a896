/*
 * Lets the user pick a match, grouped by calendar day. On create it queries matches whose kickoff
 * lies between a fixed lower bound and the end of today, sorted by kickoff. The success callback
 * files each match under its local midnight in matchesByDay and collects the distinct days into
 * dates, which feed the page adapter. Selecting a page lists that day's matches, and tapping one
 * stores it in CreateMovieActivity.selectedMatch and finishes with RESULT_FIRST_USER. isCreating
 * holds back page-selection listing until the pager is filled, and onStop cancels the pending
 * query.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.FindService;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Match;
import br.com.torrario.budweiser.greatexperience.ui.adapter.ChooseMatchPageAdapter;
import br.com.torrario.budweiser.greatexperience.ui.adapter.MatchesAdapter;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class ChooseMatchActivity extends BaseActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener
{

	private LinearLayout					mLoadingView;
	private ViewPager						mViewPager;
	private ListView						mListView;
	private ChooseMatchPageAdapter			mPageAdapter;
	private MatchesAdapter					mMatchesAdapter;
	/**
	 * Keys are midnight timestamps from removeTimeFromDate. Each value keeps its matches in the
	 * order the query returned them, which is sorted by kickoff.
	 */
	private HashMap<Long, List<Match>>		matchesByDay;
	private FindService<Match>				matchFindService;
	/**
	 * Distinct midnight timestamps, one per pager page, so page index i maps to dates.get(i). It
	 * is set only by a successful fetch that returns matches.
	 */
	private List<Long>						dates;
	/**
	 * Stays true until the fetch callback has built the pager, so onPageSelected ignores page
	 * events that come before dates exists.
	 */
	private boolean							isCreating	= true;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_match);

		matchesByDay = new HashMap<Long, List<Match>>();

		initViews();
		fetchMatches();
	}


	private void initViews()
	{
		mViewPager = (ViewPager) findViewById(R.id.choose_match_view_pager);
		mListView = (ListView) findViewById(R.id.choose_match_list_view);
		mLoadingView = (LinearLayout) findViewById(R.id.progress_layout);

		mViewPager.setOnPageChangeListener(this);
		mListView.setOnItemClickListener(this);
	}


	private void fetchMatches()
	{
		HashMap<String, Object> criteria = new HashMap<String, Object>();
		List<Match> matches = new ArrayList<Match>();

		// The criterion is a string in query-operator syntax and is inclusive at both ends. The
		// upper bound is today at 23:59:59, so later matches today are included but tomorrow's are
		// not.
		final String dateRange = String.format("{$gte:%d,$lte:%d}", 1402542000000L, getToDay());

		criteria.put("kickoff", dateRange);

		this.matchFindService = Match.find(matches);

		this.matchFindService.where(criteria).sort("kickoff")
			.findAsync(new FindCallback<Match>()
			{

				@Override
				public void onSucess(List<Match> matches)
				{
					if (matches != null && matches.size() > 0)
					{
						mLoadingView.setVisibility(View.GONE);
						
						if (matches != null && matches.size() > 0)
						{
							dates = new ArrayList<Long>();

							for (Match match : matches)
							{
								long date = removeTimeFromDate(new Date(match.getKickoff()));
								dates.add(date);
								insertMatchOfDay(date, match);
							}

							// Every match added its own day, so a day with three matches appears
							// three times in dates before this call.
							dates = BudweiserUtil.removeListDuplicates(dates);

							mPageAdapter = new ChooseMatchPageAdapter(getSupportFragmentManager(), dates);
							mViewPager.setAdapter(mPageAdapter);
							// A negative margin of widthPixels / 1.75 makes neighbouring pages
							// overlap. On a 1080-pixel-wide screen this is round(-617.14) = -617.
							mViewPager.setPageMargin((int) Math.round(-1
								* (ChooseMatchActivity.this.getResources().getDisplayMetrics().widthPixels / 1.75)));
						}
						// Cleared before setCurrentItem, so the page selection that call triggers
						// lists the chosen day.
						isCreating = false;

						// Moves to the last entry of dates. When there are several days, this
						// fires onPageSelected, which lists that day's matches.
						mViewPager.setCurrentItem(dates.size() - 1, true);

						// The pager starts on page 0, so moving to page 0 reports no selection;
						// when there is a single day, its matches are listed directly.
						if (dates.size() == 1)
						{
							listMatches(dates.get(0));
						}
					}
					else
					{
						mLoadingView.setVisibility(View.GONE);
					}
				}


				@Override
				public void onError(CallbackException e)
				{
					Log.e("ERRO - fetchMatches", e.getMessage());
					mLoadingView.setVisibility(View.GONE);
					showInternalErrorDialog();
				}
			});
	}


	/**
	 * Appends the match to its day's list, and creates the list the first time that day is seen.
	 */
	private void insertMatchOfDay(long date, Match match)
	{
		if (matchesByDay.get(date) == null)
		{
			List<Match> matchesOfDay = new ArrayList<Match>();
			matchesOfDay.add(match);
			matchesByDay.put(date, matchesOfDay);
		}
		else
			matchesByDay.get(date).add(match);
	}


	@Override
	protected void onStop()
	{
		// The find service is created only in fetchMatches. Cancelling here stops the outstanding
		// query when the screen is stopped.
		if (matchFindService != null)
			matchFindService.cancelWork(true);

		super.onStop();
	}


	/**
	 * Truncates the kickoff to midnight in the default time zone, so kickoffs on the same local
	 * day share a key. For example, 14:00 and 21:30 on one day both become 00:00:00.000 of that
	 * day.
	 */
	private long removeTimeFromDate(Date kickoff)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(kickoff);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		return calendar.getTimeInMillis();
	}


	@Override
	public void onPageScrollStateChanged(int state)
	{

	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{

	}


	@Override
	public void onPageSelected(int page)
	{
		// Once the fetch has finished, the page index maps directly to an entry of dates.
		if (!isCreating)
			listMatches(dates.get(page));
	}


	/**
	 * Rebuilds the adapter from that day's bucket each time and makes the list visible.
	 */
	private void listMatches(long date)
	{
		mMatchesAdapter = new MatchesAdapter(this, R.layout.choose_match_list_item, matchesByDay.get(date));
		mListView.setAdapter(mMatchesAdapter);
		mListView.setVisibility(View.VISIBLE);
	}


	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		// The chosen match is handed back through a static field on CreateMovieActivity, not
		// through an Intent extra.
		CreateMovieActivity.selectedMatch = (Match) adapterView.getAdapter().getItem(position);
		setResult(RESULT_FIRST_USER);
		finish();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Only the home item marks the result as cancelled; every item then goes to the base
		// handling.
		if (item.getItemId() == android.R.id.home)
		{
			setResult(RESULT_CANCELED);
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onBackPressed()
	{
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	/**
	 * Returns today at 23:59:59 local time. Milliseconds keep their current value, so the bound
	 * can reach 23:59:59.999.
	 */
	private long getToDay() {
		Calendar today = Calendar.getInstance();
		
		today.set(Calendar.HOUR_OF_DAY, 23);
		today.set(Calendar.MINUTE, 59);
		today.set(Calendar.SECOND, 59);
		
		return today.getTimeInMillis();
	}

}
