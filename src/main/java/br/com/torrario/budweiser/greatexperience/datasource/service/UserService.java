/*
 * Updates and deletes the app's User while keeping the copy held by BudweiserApplication in step.
 * update sends the user as a JSON object by PUT; on status 200 it parses the reply, stores it as
 * the current user, then notifies the listener. delete removes the record through DeleteService
 * and clears the current user on success. The services sit in static fields, so all calls share
 * them and cancelWork stops the last one started.
 */
package br.com.torrario.budweiser.greatexperience.datasource.service;

import android.content.Context;
import android.util.Log;

import br.com.torrario.android.datasource.callback.DeleteCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.service.DeleteService;
import br.com.torrario.android.datasource.service.SaveService;
import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.model.User;
import br.com.torrario.budweiser.greatexperience.util.BudweiserUtil;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.util.List;

public class UserService {

	private static final String TAG = UserService.class.getSimpleName();

	private static SaveService<User> saveService;
	private static DeleteService<User> deleteService;

	public static void update(Context context, User user, final OnUserListener onUserListener) {
		StringBuilder url = new StringBuilder("https://app-backend.example");
		url.append("/api/UserApp/UpdateUserApp/").append(user.get_id());

		// The User object itself is passed as the JSON body, so Ion serializes its fields.
		Ion.with(context)
				.load("PUT", url.toString())
				.setLogging("ION", Log.VERBOSE)
				.setJsonObjectBody(user)
				.asString()
				.withResponse()
				.setCallback(new FutureCallback<Response<String>>() {

					@Override
					public void onCompleted(Exception exception, Response<String> result) {
						// Success needs both no exception and a response object.
						if(exception == null &&
								result != null) {
							// Only 200 succeeds; the application user is replaced before the
							// listener runs, so a listener reading it sees the new value, and
							// errorCode 0 marks success.
							if (result.getHeaders().getResponseCode() == 200) {

								User returnUser = BudweiserUtil.convertJsonToUser(result.getResult());
								BudweiserApplication.getInstance().setUser(returnUser);
								if(onUserListener != null) {
									onUserListener.onUpdateResult(returnUser, 0);
								}
							} else {
								if(onUserListener != null) {
									onUserListener.onUpdateResult(null, 400);
								}
							}
						} else {
							// A failed request or missing response is also reported as 400, so
							// callers cannot tell it from a server rejection.
							if(onUserListener != null) {
								onUserListener.onUpdateResult(null, 400);
							}
						}
					}

				});
				
	}

	public static void delete(Context context, User user) {

		deleteService = new DeleteService<>(User.class);
		deleteService.deleteAsync(user,	new DeleteCallback<User>() {

			@Override
			public void onSucess(List<User> result) {
				// Success clears the current user, while errors leave it in place.
				BudweiserApplication.getInstance().setUser(null);
			}

			@Override
			public void onError(CallbackException e) {

			}
		});
	}

    public void cancelWork() {

        // Works on the shared static services, and each is skipped while still null.
        if (saveService != null) {
            saveService.cancel(true);
        }
        if (deleteService != null) {
            deleteService.cancel(false);
        }
    }

    /**
     * Receives the updated user with 0 on success, or null with 400 on any failure.
     */
    public interface OnUserListener {
        void onUpdateResult(final User user, int errorCode);
    }
}
