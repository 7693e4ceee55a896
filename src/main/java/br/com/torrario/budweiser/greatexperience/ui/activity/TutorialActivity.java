/*
 * Shows the tutorial pages in a ViewPager, with the page count taken from the app configuration.
 * The pages report their button through the OnButtonClickListener this activity implements. That
 * button records that the tutorial was seen and moves on to home or to login.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Configurations;
import br.com.torrario.budweiser.greatexperience.ui.adapter.TutorialAdapter;
import br.com.torrario.budweiser.greatexperience.ui.fragment.TutorialFragment;
import br.com.torrario.budweiser.greatexperience.util.SharedPreferencesHelper;

/**
 * The tutorial shown on the first launch: five pages, six when the videowall menu is on. Its last
 * button turns the tutorial off and opens the app.
 */
public class TutorialActivity extends FragmentActivity implements TutorialFragment.OnButtonClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);

		Configurations config = BudweiserApplication.getInstance().getConfig();
		// A new int array is all zeros, so it passes on only a page count: six when the config is
		// loaded with the menu on, and five otherwise, including when the config is null.
		int[] pages = new int[config != null && config.isMenu_activated() ? 6 : 5];
		((ViewPager) findViewById(R.id.tutorial_pager)).setAdapter(new TutorialAdapter(getSupportFragmentManager(), pages, this));
	}

	@Override
	public void onButtonClick() {
		// commit writes the flag to disk before the next screen opens, so any later launch that
		// reads it sees false.
		SharedPreferencesHelper.write(getApplicationContext(), "budweiser_shared_preferences", "show_tutorial_on_launch", false);
		boolean logged = BudweiserApplication.getInstance().getUserOrStored() != null;
		startActivity(new Intent(this, logged ? HomeActivity.class : LoginActivity.class));
		// Finishing stops the Back button on the next screen from returning to the tutorial.
		finish();
	}
}
