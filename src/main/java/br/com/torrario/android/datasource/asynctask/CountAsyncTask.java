/*
 * Runs a count query off the UI thread and hands the parsed Count to a CountCallback. Failures are
 * never thrown to the caller; they go into the single callbackException field. The constructor
 * sets it for a null callback, onPreExecute for a missing network, and doInBackground for any
 * exception. onPostExecute, on the UI thread, reads that field to choose onSucess or onError, and
 * doInBackground skips the request entirely when an earlier stage has already set it.
 */
package br.com.torrario.android.datasource.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import br.com.torrario.android.datasource.DatasourceSingleton;
import br.com.torrario.android.datasource.api.DatasourceQueryApi;
import br.com.torrario.android.datasource.api.impl.DatasourceQueryApiImpl;
import br.com.torrario.android.datasource.callback.CountCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.exception.ExceptionCode;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.datasource.helper.JsonHelper;
import br.com.torrario.android.datasource.model.Count;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.android.helpers.AppLogUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class CountAsyncTask<T> extends AsyncTask<QueryParam, Void, Count> {

	private static final String TAG = "CountAsyncTask";
	private CountCallback callback;
	/**
	 * Null means every stage so far has succeeded; the value present when onPostExecute runs
	 * decides which callback method is called.
	 */
	private CallbackException callbackException;
	private Context context;

	public CountAsyncTask(CountCallback callback) {
		this.callback = callback;
		// The context is read from the singleton at construction, so the singleton must already
		// hold one before any task is created.
		context = DatasourceSingleton.getDatasourceSingleton().getContext();
		if (callback == null) {
			this.callbackException = new CallbackException(
					ExceptionCode.INTERNAL_ERROR,
					"CallBack listener can not be null or empty");
		}
	}

	@Override
	protected void onPreExecute() {
		if (!AndroidUtils.isNetworkAvailable(context)) {
			if (callback != null) {
				callbackException = new CallbackException(
						ExceptionCode.NETWORK_NOT_AVAILABLE,
						"Network not available");
			}
		}
		super.onPreExecute();
	}

	@Override
	protected Count doInBackground(QueryParam... querys) {
		Count count = null;
		try {
			if (callbackException == null) {
				// The cast on the next line needs the singleton to return a
				// DatasourceQueryApiImpl; any other implementation throws ClassCastException,
				// which the catch reports as INTERNAL_ERROR.
				DatasourceQueryApi datasourceQueryApi = DatasourceSingleton.getDatasourceSingleton().createDatasourceQueryApi();
				((DatasourceQueryApiImpl) datasourceQueryApi).setQueryParam(new ArrayList<QueryParam>(Arrays .asList(querys)));
				
				// The reply is parsed as a list of Count and only the first element is kept; an
				// empty result makes get(0) throw, which also ends in INTERNAL_ERROR.
				String jsonCount = datasourceQueryApi.asString();
				count = new JsonHelper<Count>().getListFromJson(jsonCount,
						Count.class).get(0);
			}

		} catch (Exception e) {
			// The message combines the tag, the method name and the exception text, is logged, and
			// is then stored so onPostExecute reports it.
			String descError = new  ExceptionTrace(TAG, "doInBackground", e.getMessage()).toString();
			AppLogUtil.e(TAG,descError);
			
			callbackException = new CallbackException(ExceptionCode.INTERNAL_ERROR, descError);
		}
		return count;
	}

	@Override
	protected void onPostExecute(Count count) {
		// With a null callback nothing is delivered; the error recorded in the constructor is only
		// held.
		if (callback != null) {
			if (callbackException == null) {
				callback.onSucess(count);
			} else {
				callback.onError(callbackException);
			}
		}
		super.onPostExecute(count);
	}

}
