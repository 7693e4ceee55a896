/*
 * Creates user accounts on the backend and saves or deletes User records through the datasource
 * services, reporting outcomes to an OnRegisterListener. register stores the listener in a field
 * and passes this object as the Ion callback, so onCompleted routes the HTTP status to that
 * listener. A later call replaces the stored listener, so one instance serves one pending request
 * at a time. saveInBackground and deleteInBackground keep their services in fields so that
 * cancelWork can stop them.
 */
package br.com.torrario.budweiser.greatexperience.api.registration;

import android.content.Context;
import android.util.Log;

import br.com.torrario.android.datasource.callback.DeleteCallback;
import br.com.torrario.android.datasource.callback.SaveCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.DeleteService;
import br.com.torrario.android.datasource.service.SaveService;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.List;

public class Registration implements FutureCallback<Response<String>> {

	/**
	 * Overwritten by each register and saveInBackground call; onCompleted always reports to the
	 * latest one.
	 */
	private OnRegisterListener onRegisterListener;
	
	private SaveService<User> saveService;
	private DeleteService<User> deleteService;

	public void register(Context context, User user,
			OnRegisterListener onRegisterListener) {

		this.onRegisterListener = onRegisterListener;
		String url = "https://app-backend.example/api/UserApp/AddUserApp";

		Ion.with(context).load(url).addHeader("Content-Type", "application/json").setLogging("ION", Log.VERBOSE)
				.setStringBody(BudweiserUtil.convertUserToJson(user)).asString()
				.withResponse().setCallback(this);
	}

	@Override
	public void onCompleted(Exception e, Response<String> result) {
		// A null result means no response arrived, which is reported as code 0.
		if(result != null) {
			switch (result.getHeaders().getResponseCode()) {
				// Only 201 counts as success, and the body is parsed into the User handed to
				// onSuccess.
				case 201:
					onRegisterListener.onSuccess(BudweiserUtil.convertJsonToUser(result.getResult()));
					break;
				case 500:
				case 400:
				// 500 and 400 fall into default, so every non-201 status passes its real code on;
				// for example a 409 reply calls onFail(409).
				default:
					onRegisterListener.onFail(result.getHeaders().getResponseCode());
					break;
			}
		} else {
			onRegisterListener.onFail(0);
		}

	}
	
	public void saveInBackground(Context context,User user, OnRegisterListener onRegisterListener) {
		this.onRegisterListener = onRegisterListener;
		saveService = new SaveService<>(User.class);
		saveService.saveAsync(user,	new SaveCallback<User>() {
			
			@Override
			public void onSucess(List<User> result) {
				// A null or empty result list calls neither listener method.
				if(result != null && result.size() > 0) {
					onRegisterListener.onSuccess(result.get(0));
				}
			}
			
			@Override
			public void onError(CallbackException e) {
				// Every save error is reported as 400, whatever its cause.
				onRegisterListener.onFail(400);
			}
		});
		
	}
	
	public void deleteInBackground(Context context, User user) {
		
		deleteService = new DeleteService<>(User.class);
		deleteService.deleteAsync(user,	new DeleteCallback<User>() {

			// Delete results and errors are not passed to any listener.
			@Override
			public void onSucess(List<User> result) {}

			@Override
			public void onError(CallbackException e) {}
		});
		
	}
	
	public void cancelWork() {
		
		// Each service is cancelled only if an earlier save or delete call created it.
		if (saveService != null) {
			saveService.cancel(true);
		}
		if (deleteService != null) {
			deleteService.cancel(false);
		}
	}
}
