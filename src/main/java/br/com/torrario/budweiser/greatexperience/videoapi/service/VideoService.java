/*
 * Drives the video steps against the video service: createVideo submits content to be made into a
 * video, getVideo reads a video by processId, getShortenedUrl asks for the stored link of that
 * process, and uploadVideo sends a recorded file as multipart data. createVideo takes userId from
 * its content and sessionId as a parameter, while the other three read the user id from
 * getUserOrStored and the session from the stored video credential, so those must be set first.
 * Each call is asynchronous through Ion and reports 0 when the server gives no errorCode. The
 * exception is getVideo, which calls nothing when there is no response and no exception.
 */
package br.com.torrario.budweiser.greatexperience.videoapi.service;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import br.com.torrario.budweiser.greatexperience.BudweiserApplication;
import br.com.torrario.budweiser.greatexperience.R;
import br.com.torrario.budweiser.greatexperience.model.VideoMemoryCup;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import java.io.File;

public class VideoService {
    /**
     * All four listener interfaces share one shape: a parsed JSON object on success and an int
     * code on failure.
     */
    public interface OnCreateVideoListener {
        void onSuccess(JsonObject result);

        void onError(int code);
    }

    public interface OnGetVideoListener {
        void onSuccess(JsonObject result);

        void onError(int code);
    }

    public interface OnGetShortenedUrlListener {
        void onSuccess(JsonObject result);

        void onError(int code);
    }

    public interface OnUploadVideoListener {
        void onSuccess(JsonObject result);

        void onError(int code);
    }

    /**
     * Sends content as the JSON body to the session's video endpoint. Content must hold userId as
     * a string, and the whole object, userId included, is sent. No timeout is set, unlike the
     * 30-second limit used by the album, image-list and post services.
     */
    public static void createVideo(final Context context, final JsonObject content, final String sessionId,
                                   final OnCreateVideoListener onCreateVideoListener) {
        String url = String.format("%s/budweiser/user/%s/session/%s/video",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), content.get("userId").getAsString(),
                sessionId);

        // Request traffic is logged at DEBUG under the tag ION.
        Ion.with(context).load(url).setLogging("ION", Log.DEBUG).addHeader("Content-Type",
                "application/json").setJsonObjectBody(content).asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // A missing response or errorCode reports 0.
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    onCreateVideoListener.onSuccess(result.getResult());
                                    break;

                                case 500:
                                default:
                                    // For a 500 whose body is {"errorCode": 7}, onError gets 7;
                                    // for a 404 with no body, onError gets 0.
                                    onCreateVideoListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 0);
                                    break;
                            }
                        } else {
                            onCreateVideoListener.onError(0);
                        }
                    }
                }
        );
    }

    /**
     * Reads the video whose processId is the last path segment after the stored session; for
     * process "p1" with session S, the path ends session/S/video/p1.
     */
    public static void getVideo(final Context context, final String processId, final OnGetVideoListener onGetVideoListener) {
        String url = String.format("%s/budweiser/user/%s/session/%s/video/%s",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), BudweiserApplication.getInstance().getUserOrStored().get_id(),
                BudweiserApplication.getInstance().getVideoCredential().getSessionId(), processId);

        // Logs at VERBOSE, a finer level than the DEBUG used by createVideo.
        Ion.with(context).load(url).setLogging("ION", Log.VERBOSE).addHeader("Content-Type",
                "application/json")
                .asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    onGetVideoListener.onSuccess(result.getResult());
                                    break;

                                case 500:
                                default:
                                    onGetVideoListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 0);
                                    break;
                            }
                        } else if (e != null) {
                            // A failure with no response is recorded in Crashlytics, at priority
                            // Log.ERROR, and reported as 0. With no response and no
                            // exception, nothing happens.
                            Crashlytics.log(Log.ERROR, context.getString(R.string.app_name), e.getMessage());
                            // logException records the exception's stack trace as a non-fatal
                            // event, next to the message logged just above.
                            Crashlytics.logException(e);
                            onGetVideoListener.onError(0);
                        }
                    }
                }
        );
    }

    /**
     * Uses getVideo's path with /store appended, so for process "p1" it ends video/p1/store. The
     * request and the error mapping match getVideo except when no response arrives.
     */
    public static void getShortenedUrl(final Context context, final String processId,
                                       final OnGetShortenedUrlListener onGetShortenedUrlListener) {
        String url = String.format("%s/budweiser/user/%s/session/%s/video/%s/store",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), BudweiserApplication.getInstance().getUserOrStored().get_id(),
                BudweiserApplication.getInstance().getVideoCredential().getSessionId(), processId);

        Ion.with(context).load(url).addHeader("Content-Type",
                "application/json").asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    onGetShortenedUrlListener.onSuccess(result.getResult());
                                    break;

                                case 500:
                                default:
                                    onGetShortenedUrlListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 0);
                                    break;
                            }
                        } else {
                            // With no response the listener gets 0 first, and only then is the
                            // exception, if any, sent to Crashlytics, without the extra log line
                            // that getVideo writes.
                            onGetShortenedUrlListener.onError(0);
                            
                            if (e != null) {
                                Crashlytics.logException(e);
                            }
                        }
                    }
                }
        );
    }

    /**
     * Uploads the file at video.getPath() as video/mp4. The Base64 flag is Base64.DEFAULT, which is
     * applied to the game identifier's bytes in the platform charset.
     */
    public static void uploadVideo(final Context context, final VideoMemoryCup video, final OnUploadVideoListener onUploadVideoListener) {
        // The path ends video/store and carries no processId, unlike getShortenedUrl's
        // video/{processId}/store.
        String url = String.format("%s/budweiser/user/%s/session/%s/video/store",
                BudweiserApplication.getInstance().getVideoCredential().getServiceUrl(), BudweiserApplication.getInstance().getUserOrStored().get_id(),
                BudweiserApplication.getInstance().getVideoCredential().getSessionId());

        // The multipart field name is the Base64 of the game identifier
        Ion.with(context, url).setMultipartFile(Base64.encodeToString(video.getGame().getBytes(), Base64.DEFAULT),
                "video/mp4", new File(video.getPath())).asJsonObject().withResponse().setCallback(
                new FutureCallback<Response<JsonObject>>() {
                    @Override
                    public void onCompleted(Exception e, Response<JsonObject> result) {
                        // 200 reaches onSuccess; any other status passes the server's errorCode,
                        // and a missing response or errorCode reports 0.
                        if (result != null) {
                            switch (result.getHeaders().getResponseCode()) {
                                case 200:
                                    onUploadVideoListener.onSuccess(result.getResult());
                                    break;

                                case 500:
                                default:
                                    onUploadVideoListener.onError(result.getResult() != null && result.getResult().has("errorCode") ? result.getResult().get("errorCode").getAsInt() : 0);
                                    break;
                            }
                        } else {
                            // A missing response reports 0 whether or not an exception is present,
                            // and nothing is sent to Crashlytics here.
                            onUploadVideoListener.onError(0);
                        }
                    }
                }
        );
    }
}
