/*
 * Sends user data as a JSON body to the fixed authentication URL with a 30-second timeout and
 * reports the outcome through OnAuthenticateListener. Unlike the other video services, the address
 * comes from Constants rather than from the stored video credential, so this call does not depend
 * on that credential.
 */
package br.com.torrario.budweiser.greatexperience.videoapi.service;

import android.content.Context;

import br.com.torrario.budweiser.greatexperience.Constants;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class AuthenticationService {
    //
    // Constants
    //

    private static final String TAG = "AuthenticationService";

    //
    // Methods
    //

    public static void authenticate(final Context context, final JsonObject userInfo,
                                    final OnAuthenticateListener onAuthenticateListener) {
        // The listener is called without a null check, so it must be non-null; at most one of its
        // methods runs for each request.
        Ion.with(context).load(Constants.VideoApi.URL_AUTHENTICATION).addHeader("Content-Type",
                "application/json")
                .setTimeout(30000).setJsonObjectBody(userInfo).asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // With a response, 200 reaches onSuccess and any other code onError.
                        // Without one, onError fires only when an exception is present, so a null
                        // result with no exception calls nothing.
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    // On 200 the parsed body is passed on without a null check.
                                    onAuthenticateListener.onSuccess(result.getResult());
                                    break;

                                case 500:
                                default:
                                    onAuthenticateListener.onError();
                                    break;
                            }
                        } else if (e != null) {
                            onAuthenticateListener.onError();
                        }
                    }
                }
        );
    }

    //
    // Inner classes
    //

    public interface OnAuthenticateListener {
        /**
         * onSuccess receives the parsed response body, while onError carries no status or server
         * code, so callers cannot tell one failure from another.
         */
        void onSuccess(JsonObject result);

        void onError();
    }
}
