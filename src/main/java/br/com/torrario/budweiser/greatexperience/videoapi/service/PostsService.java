/*
 * Requests one page of social-network posts for the user and session named in userInfo and reports
 * the parsed object or an error code to a listener. The URL joins the stored credential's service
 * address with userId, sessionId, socialNetwork and pageId read from userInfo, and each of these
 * keys must be present. A userName key switches to a URL that also carries a screenName filter.
 */
package br.com.torrario.budweiser.greatexperience.videoapi.service;

import android.content.Context;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class PostsService {
    public interface OnGetPostsListener {
        void onSuccess(JsonObject result);

        void onError(int code);
    }

    public static void getPosts(final Context context, final JsonObject userInfo, final OnGetPostsListener onGetPostsListener) {
        String url;
        // Only the key's absence is tested; for pageId "1" and userName "abc" the query is
        // posts?page=1&screenName=abc, and without userName it is posts?page=1.
        if (userInfo.get("userName") != null) {
            String twitterUserName = userInfo.get("userName").getAsString();
            url = String.format("%s/budweiser/user/%s/session/%s/%s/posts?page=%s&screenName=%s",
                    BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), userInfo.get("userId").getAsString(),
                    userInfo.get("sessionId").getAsString(), userInfo.get("socialNetwork").getAsString(),
                    userInfo.get("pageId").getAsString(), twitterUserName);
        } else {
            url = String.format("%s/budweiser/user/%s/session/%s/%s/posts?page=%s",
                    BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), userInfo.get("userId").getAsString(),
                    userInfo.get("sessionId").getAsString(), userInfo.get("socialNetwork").getAsString(),
                    userInfo.get("pageId").getAsString());
        }

        // No body is attached, so this fetches the URL with a 30-second timeout.
        Ion.with(context).load(url).addHeader("Content-Type", "application/json")
                .setTimeout(30000)
                .asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {

                        // 200 reaches onSuccess; any other status passes the server's errorCode,
                        // or 100 when there is none.
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    // The parsed body is handed over without a null check.
                                    onGetPostsListener.onSuccess(result.getResult());
                                    break;

                                case 500:
                                default:
                                    onGetPostsListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 100);
                                    break;
                            }
                        } else {
                            // No response at all reports 100, whether or not an exception came
                            // with it.
                            onGetPostsListener.onError(100);
                        }
                    }
                }
        );
    }
}
