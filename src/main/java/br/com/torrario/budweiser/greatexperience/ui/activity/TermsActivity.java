/*
 * Loads Term records asynchronously and shows the HTML content of the one that fits the device
 * language: type 0 for "pt", type 1 for any other language. When loading finishes, the spinner
 * layout is hidden and the text view is shown. The find is cancelled in onStop. On an error the
 * spinner is hidden and BaseActivity's internal error dialog appears.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.FindService;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Term;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import java.util.List;

public class TermsActivity extends BaseActivity implements FindCallback<Term> {
	
	private List<Term> terms;
	private FindService<Term> findService;
	
	private TextView mTermsContentView;
	private LinearLayout mLoadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		
		mTermsContentView = (TextView) findViewById(R.id.terms_content);
		mLoadingView = (LinearLayout)findViewById(R.id.progress_layout);
		
		fetchTerms();
	}
	
	private void fetchTerms() {
		// Each call replaces findService, so onStop always cancels the most recent find.
		findService = Term.find(terms);
		findService.findAsync(this);
	}

	@Override
	public void onSucess(List<Term> terms) {
		
		// Every term of the matching type overwrites the text, so with several matches the last
		// one wins. With none, the text view keeps its layout content.
		for(Term termo : terms) {			
			if(BudweiserUtil.getLanguage().equalsIgnoreCase("pt")) {
				if(termo.getType() == 0) {
					mTermsContentView.setText(Html.fromHtml(termo.getContent()));
				}
			} else {
				if(termo.getType() == 1) {
					mTermsContentView.setText(Html.fromHtml(termo.getContent()));
				}
			}						
		}
		
		// Hiding the spinner here is what tells onRestart that the terms already arrived.
		mLoadingView.setVisibility(View.GONE);
		mTermsContentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(CallbackException e) {
		// The content view stays hidden on error. Because the loading view is now GONE, onRestart
		// will not fetch again.
		mLoadingView.setVisibility(View.GONE);
		showInternalErrorDialog();
	}
	
	@Override
	protected void onStop() {
		if (findService != null) {
			findService.cancelWork(true);
		}
		super.onStop();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A find cancelled in onStop before the terms came starts again on return.
		if (mLoadingView.getVisibility() == View.VISIBLE) {
			fetchTerms();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar's home button closes the screen. The event is still passed on to super.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
