/*
 * Fetches one page of images from a social-network album and uploads a local image file to the
 * video service, and each method reports through its own listener. Both methods read every URL
 * value from the JsonObject passed in, so callers must fill userId, sessionId and the other keys
 * first. A missing key makes get return null, and the getAsString call then fails before any
 * request is sent. Failures report the server's errorCode when the body has one and 0 otherwise.
 */
package br.com.torrario.budweiser.greatexperience.videoapi.service;

import android.content.Context;
import android.util.Log;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;

public class ImagesService {
    public interface OnGetImagesListener {
        void onSuccess(JsonObject result);

        void onError(int code);
    }

    public interface OnSendImagesListener {
        void onSuccess(JsonObject result);

        void onError(int code);

    }


    public static void getImages(final Context context, final JsonObject userInfo,
                                 final OnGetImagesListener onGetImagesListener) {

        // With albumId "a7", pageId "2" and resolution "small", the URL ends
        // album/a7?page=2&thumb=small, so resolution is sent as the thumb parameter.
        String url = String.format("%s/budweiser/user/%s/session/%s/%s/album/%s?page=%s&thumb=%s",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), userInfo.get("userId").getAsString(),
                userInfo.get("sessionId").getAsString(), userInfo.get("socialNetwork").getAsString(), userInfo.get("albumId").getAsString(),
                userInfo.get("pageId").getAsString(), userInfo.get("resolution").getAsString());

        // No body is set, so the URL is simply fetched, with a 30-second timeout.
        Ion.with(context).load(url).addHeader("Content-Type", "application/json")
                .setTimeout(30000).asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // No response at all reports 0.
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    // A 200 with a null body counts as an error only when the
                                    // response also carries an exception; a null body with no
                                    // exception still reaches onSuccess, so that listener must
                                    // accept null.
                                    if (result.getResult() == null && result.getException() != null) {
                                        onGetImagesListener.onError(0);
                                    } else {
                                        onGetImagesListener.onSuccess(result.getResult());
                                    }
                                    break;
                                case 500:
                                default:
                                    onGetImagesListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 0);
                                    break;
                            }
                        } else {
                            onGetImagesListener.onError(0);
                        }
                    }
                }
        );
    }

    /**
     * Uploads the file at filePath as one multipart part named by fileName, with type image/jpg,
     * to the session's image endpoint. Unlike getImages, it sets no timeout, so the library
     * default applies.
     */
    public static void sendImage(final Context context, final JsonObject bodyParams, final OnSendImagesListener onSendImagesListener){

        String url = String.format("%s/budweiser/user/%s/session/%s/image",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), bodyParams.get("userId").getAsString(),
                bodyParams.get("sessionId").getAsString());

        // Request traffic is logged at DEBUG under the tag ION.
        Ion.with (context, url)
          .setLogging("ION", Log.DEBUG)
          .setMultipartFile(bodyParams.get("fileName").getAsString(), "image/jpg",
                  new File(bodyParams.get("filePath").getAsString()))
          .asJsonObject()
          .withResponse()
          .setCallback(new FutureCallback<Response<JsonObject>>() {
              @Override
              public void onCompleted(Exception e, Response<JsonObject> result) {
                  if (result != null) {
                      switch (result.getHeaders().getResponseCode()) {
                          case 200:
                              onSendImagesListener.onSuccess(result.getResult());
                              break;

                          case 500:
                          default:
                              // Maps errors the same way getImages does: the server's errorCode
                              // when present, otherwise 0.
                              onSendImagesListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 0);
                              break;
                      }
                  } else {
                      onSendImagesListener.onError(0);
                  }
              }
          });
    }
}
