/*
 * Shows the main menu as a list read from a JSON asset and routes taps to feature screens by item
 * id. The videowall entry is dropped when the app configuration is missing or its menu flag is
 * off. On creation it registers through Lembreto if no registration id is stored, and subscribes
 * once that registration succeeds. The shared player proxy starts and stops with the activity. The
 * radio entry stops a playing videowall stream before opening the radio screen, or, when opened
 * from a notification, passes that videowall to the radio screen instead.
 */
package br.com.torrario.budweiser.greatexperience.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.android.lembreto.Lembreto;
import br.com.torrario.android.lembreto.Lembreto.RegistrationGCMListener;
import br.com.torrario.android.player.PlayerApplication;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.Configurations;
import br.com.torrario.budweiser.greatexperience.model.ListItem;
import br.com.torrario.budweiser.greatexperience.provider.VideowallProvider;
import br.com.torrario.budweiser.greatexperience.ui.adapter.HomeAdapter;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;
import br.com.torrario.budweiser.greatexperience.util.FlurryUtil;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class HomeActivity extends BaseActivity implements OnItemClickListener {
	
	/**
	 * The id of the videowall entry in the menu JSON; it drives both the filtering and the tap
	 * routing.
	 */
	private static final int VIDEO_WALL_ID = 5;
	
	private ListView mHomeListView;
	private HomeAdapter mAdapter;
	private List<ListItem> itens;
	
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
        registrationLembreto();
	}


    @Override
    protected void onStart() {
    	super.onStart();
    	playableProxy.onStart();
    }
    
    
    @Override
    protected void onStop() {
    	playableProxy.onStop();
    	super.onStop();
    }
	
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// An OK result from the account screen (request 2070) sends the user to login and closes
    	// the menu.
    	if (requestCode == 2070 && resultCode == Activity.RESULT_OK) {
    		openActivity(this, LoginActivity.class);
    		finish();
    	}
    }


	private void initViews() {
		mHomeListView = (ListView) findViewById(R.id.home_listview);
		Gson gson = new Gson();
		String json = BudweiserUtil.jsonToStringFromAssetFolder("lists/home_list", this);
		// The TypeToken carries the generic List<ListItem> type, which Gson cannot get from a
		// plain class literal.
		itens = gson.fromJson(json, new TypeToken<List<ListItem>>() {}.getType());
		// The filtering must happen before the adapter is built from the same list.
		this.checkVideowalls();
		mAdapter = new HomeAdapter(this, R.layout.home_list_item, itens);
		mHomeListView.setAdapter(mAdapter);
		mHomeListView.setOnItemClickListener(this);
	}
	
	
	private void checkVideowalls() {
		Configurations config = BudweiserApplication.getInstance().getConfig();
		if (config == null || !config.isMenu_activated()) {
			// Walking backwards keeps the indices still to be visited valid after each removal.
			for (int i = itens.size() - 1; i >= 0; i--) {
				if (itens.get(i).getId() == VIDEO_WALL_ID)
					itens.remove(i);
			}
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ListItem item = (ListItem) parent.getAdapter().getItem(position);
		switch (item.getId()) {
		case 1:
			FlurryUtil.onTrackerCommonEvent("Menu/My Great Experience");
			// Before a fixed timestamp, a coming-soon dialog appears in place of the screen, with
			// an HTML entity rendered into its message.
			if (BudweiserUtil.getNow() < 1402542000000L) {
				String message = String.format(getString(R.string.message_dialog_coming_soon), Html.fromHtml("&#8482"));
				BudweiserUtil.showMessage(this,
						getSupportFragmentManager(),
						getString(R.string.title_dialog_coming_soon),
						message,
						getString(R.string.dialog_button_ok));
			} else {
				openActivity(this, MemoryCupActivity.class);
			}
			break;
		case 2:
			this.openRadio(false);
			break;
		case 3:
			FlurryUtil.onTrackerCommonEvent("Menu/Bares");
			openActivity(HomeActivity.this, MapPubRestaurantsActivity.class);
			break;
		case 4:
			FlurryUtil.onTrackerCommonEvent("Menu/configuracoes");
			openActivity(HomeActivity.this, MyAccountActivity.class, 2070);
			break;
		case VIDEO_WALL_ID:
			FlurryUtil.onTrackerCommonEvent("Menu/Videowalls");
			openActivity(HomeActivity.this, VideowallActivity.class);
			break;
		}
	}
	
	
	private void openRadio(boolean isNotificationSender) {
		
		FlurryUtil.onTrackerCommonEvent("Menu/Radio");
		
		if (AndroidUtils.isNetworkAvailable(this)) {
			// The stream is stopped first, and the clear and radio launch run 750 ms later on a
			// handler built on the current thread.
			if (playableProxy.isPlaying() && PlayerApplication.getInstance(getApplicationContext()).getProvider() instanceof VideowallProvider) {
				if (!isNotificationSender) {
					playableProxy.stop(true);
					Handler handler = new Handler();
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							playableProxy.clear();
							openActivity(HomeActivity.this, RadioActivity.class);
						}
					};
					handler.postDelayed(runnable, 750);
				} else {
					// The instanceof test above guarantees this cast.
					VideowallProvider provider = (VideowallProvider) PlayerApplication.getInstance(getApplicationContext()).getProvider();
					Intent intent = new Intent(this, RadioActivity.class);
					intent.putExtra("PARAM_VIDEOWALL", provider.getVideowall());
					intent.putExtra("PARAM_TITLE", getString(R.string.label_videowall_airports));
					startActivity(intent);
				}
				
			} else {
				openActivity(HomeActivity.this, RadioActivity.class);
			}
		} else {
			showNoConnectionDialog();
		}
	}
	
	
	private void registrationLembreto() {
		final Lembreto lembreto = new Lembreto(getApplicationContext());
		// A stored id means registration is already done, so only the subscription is made again.
		if (!TextUtils.isEmpty(Lembreto.getRegistrationId(getApplicationContext()))) {
			lembreto.subscribe(null);
		} else {
			lembreto.registration(new RegistrationGCMListener() {
				
				@Override
				public void onRegistrationGCM(boolean success) {
					if (success) {
						lembreto.subscribe(null);
					}
				}
			});
		}
	}
	
	
	@Override
	public void onAttached() {
		super.onAttached();
		// The extra is removed so that a later attach does not open the radio again.
		if (getIntent().hasExtra("PARAM_OPENED_BY_NOTIFICATION")) {
			getIntent().removeExtra("PARAM_OPENED_BY_NOTIFICATION");
			this.openRadio(true);
		}
	}
}
