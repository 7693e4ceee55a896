/*
 * Sends user profile and password changes to the backend as PUT requests whose path ends in the
 * user's id. updateUser handles the reply internally and returns nothing to its caller, while
 * changePassword forwards the raw response to the caller's callback.
 */
package br.com.torrario.budweiser.greatexperience.api.update;

import android.content.Context;
import android.util.Log;

import br.com.torrario.budweiser.greatexperience.model.User;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class Update {

	public static void updateUser(Context context, User user) {

		String url = "https://app-backend.example";
		url = url + "/api/UserApp/UpdateUserApp/%s";

		// Replaces the %s in the path with the user's id.
		url = String.format(url, user.get_id());
		
		// The body is user.toString(), so what the server receives depends on how User renders
		// itself.
		Ion.with(context)
				.load("PUT", url)
				.addHeader("Content-Type", "application/json")
				.setStringBody(user.toString())
				.asString()
				.withResponse()
				.setCallback(new FutureCallback<Response<String>>() {
					
					@Override
					public void onCompleted(Exception exception,
							Response<String> result) {
						// The status code is read only when the request raised no exception.
						if(exception == null) {
							switch(result.getHeaders().getResponseCode()) {
							case 200:
								
								break;
								
							case 400:
								
								break;
							}
						}
					}
				});
	}

	public static void changePassword(Context context, String oldPassword, String newPassword, User user, FutureCallback<Response<String>> callback) {

		StringBuilder urlBuilder = new StringBuilder("https://app-backend.example");
		urlBuilder.append("/api/UserApp/ChangePasswordUserApp/")
				.append(user.get_id());

		// Both passwords go into the JSON body as given, and the caller's callback gets the raw
		// response to check the status.
		JsonObject json = new JsonObject();
		json.addProperty("OldPassword", oldPassword);
		json.addProperty("NewPassword", newPassword);

		Ion.with(context)
				.load("PUT", urlBuilder.toString())
				.setLogging("ION", Log.VERBOSE)
				.setJsonObjectBody(json)
				.asString()
				.withResponse()
				.setCallback(callback);
	}

}
