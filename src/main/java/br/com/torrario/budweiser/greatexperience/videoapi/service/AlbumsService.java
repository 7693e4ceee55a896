/*
 * Talks to the video service about social-network albums: getUserInfo builds a request body from
 * the stored user and adds that network's access token, and getAlbums sends that body and hands
 * the parsed array or an error code to a listener. getUserInfo can return null. getAlbums reads
 * userId from its argument straight away, so a null must be caught before the call. All methods
 * are static and asynchronous through Ion, the listener is invoked from Ion's callback, and no
 * state is kept between calls.
 */
package br.com.torrario.budweiser.greatexperience.videoapi.service;

import android.content.Context;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.ui.activity.ChoosePhotosActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class AlbumsService {
    public interface OnGetAlbumsListener {
        void onSuccess(JsonArray result);

        void onError(int code);
    }

    /**
     * Posts userInfo as the JSON body with a 30-second timeout. A 200 passes the array; any other
     * status passes the server's errorCode, or 1 when there is none, as for a missing response or
     * body.
     */
    public static void getAlbums(final Context context, final String sessionId, final String socialNetwork, final JsonObject userInfo,
                                 final OnGetAlbumsListener onGetAlbumsListener) {
        // userId is formatted as a JSON element, so its quotes are stripped from the URL
        String url = String.format("%s/budweiser/user/%s/session/%s/%s/album",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), userInfo.get("userId"), sessionId, socialNetwork).replace("\"", "");

        // For a service URL S, userId "u1", session "s9" and network "facebook", the URL becomes
        // S/budweiser/user/u1/session/s9/facebook/album; the replace runs over the whole string,
        // so a quote inside any of the parts is removed too.
        Ion.with(context).load(url).addHeader("Content-Type", "application/json")
                .setTimeout(30000).setJsonObjectBody(userInfo).asJsonArray().withResponse().setCallback(
                new FutureCallback<Response<JsonArray>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonArray> result) {
                        if (result != null && result.getResult() != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    onGetAlbumsListener.onSuccess(result.getResult());
                                    break;

                                // 500 has no branch of its own and falls through to default, so it
                                // gets the same errorCode lookup as any other non-200 status.
                                case 500:
                                default:
                                    JsonParser parser = new JsonParser();
                                    // The body was requested as an array, so its text is parsed
                                    // again to read errorCode; a body without one, an array too,
                                    // reports 1.
                                    JsonElement json = parser.parse(String.valueOf(result.getResult()));
                                    onGetAlbumsListener.onError(json.isJsonObject() && json.getAsJsonObject().has("errorCode") ? json.getAsJsonObject().get("errorCode").getAsInt() : 1);
                                    break;
                            }
                        } else {
                            onGetAlbumsListener.onError(1);
                        }
                    }
                }
        );
    }

    /**
     * Returns a body holding userId and, for FACEBOOK and INSTAGRAM, an accessToken taken from
     * that network's stored record; any other origin gets userId alone. FACEBOOK needs both a
     * facebook record and its id, INSTAGRAM only the record, and when that check fails the whole
     * result is null rather than a body without a token.
     */
    public static JsonObject getUserInfo(final ChoosePhotosActivity.ImagesOrigin imageOrigin) {
        JsonObject userInfo = new JsonObject();
        // Each read calls getUserOrStored again instead of keeping a local copy, so every value
        // comes from whatever that call returns at that moment.
        userInfo.addProperty("userId", BudweiserApplication.getInstance().getUserOrStored().get_id());

        switch (imageOrigin) {
            case FACEBOOK:
                if (BudweiserApplication.getInstance().getUserOrStored().getFacebook() != null
                        && BudweiserApplication.getInstance().getUserOrStored().getFacebook().getId() != null) {
                    userInfo.addProperty("accessToken", BudweiserApplication.getInstance().getUserOrStored().getFacebook().getToken());
                } else {
                    userInfo = null;
                }

                break;

            case INSTAGRAM:
                if (BudweiserApplication.getInstance().getUserOrStored().getInstagram() != null) {
                    userInfo.addProperty("accessToken", BudweiserApplication.getInstance().getUserOrStored().getInstagram().getToken());
                } else {
                    userInfo = null;
                }

                break;

            default:
                break;
        }
        return userInfo;
    }
}
