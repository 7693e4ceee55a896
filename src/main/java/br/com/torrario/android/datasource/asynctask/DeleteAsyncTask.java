/*
 * Deletes entities on the server by id in a background task and passes the server's reply, parsed
 * as entityClass objects, to a DeleteCallback. setEntityList must be called before execute;
 * getIdsFromTs turns that list into ids, and doInBackground sends them to the collection resolved
 * from entityClass in the constructor. As in the other tasks, callbackException is set by a null
 * callback, a missing network or any caught exception, and onPostExecute uses it to choose
 * onSucess or onError.
 */
package br.com.torrario.android.datasource.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import br.com.torrario.android.datasource.DatasourceSingleton;
import br.com.torrario.android.datasource.annotation.ParseAnnotation;
import br.com.torrario.android.datasource.api.DatasourceDeleteApi;
import br.com.torrario.android.datasource.callback.DeleteCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.exception.ExceptionCode;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.datasource.helper.JsonHelper;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.android.helpers.AppLogUtil;

import java.util.LinkedList;
import java.util.List;

public class DeleteAsyncTask<T> extends AsyncTask<Void, Void, List<T>> {

	private static final String TAG = "DeleteAsyncTask";
	private DeleteCallback<T> callback;
	private CallbackException callbackException;
	private String collection;
	/**
	 * Must be set before execute; if it is null, getIdsFromTs throws NullPointerException inside
	 * doInBackground and the caller receives INTERNAL_ERROR.
	 */
	private List<T> entityList;
	private Class<T> entityClass;
	private Context context;

	public DeleteAsyncTask(DeleteCallback<T> callback, Class<T> entityClass) {
		this.callback = callback;
		this.entityClass = entityClass;
		// Resolved once from the class annotation, so an error here is thrown by the constructor
		// itself rather than passed to the callback.
		collection = ParseAnnotation.getCollectionName(entityClass);
		context = DatasourceSingleton.getDatasourceSingleton().getContext();
		if (callback == null) {
			this.callbackException = new CallbackException(
					ExceptionCode.INTERNAL_ERROR,
					"CallBack listener can not be null or empty");
		}
	}

	public void setEntityList(List<T> entityList) {
		this.entityList = entityList;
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

	/**
	 * Every element must be an Entity, or the cast throws ClassCastException; ids keep list order
	 * and duplicates, and an empty list yields an empty id list that is still sent.
	 */
	public List<String> getIdsFromTs() {
		List<String> ids = new LinkedList<String>();
		for (T t : entityList) {
			Entity entity = (Entity) t;
			ids.add(entity.get_id());
		}
		return ids;
	}

	@Override
	protected List<T> doInBackground(Void... params) {
		List<T> entities = null;
		try {
			if (callbackException == null) {
				DatasourceDeleteApi datasourceDeleteApi = DatasourceSingleton.getDatasourceSingleton().createDatasourceDeleteApi();
				List<String> ids = getIdsFromTs();

				// The entities returned come from the server's reply, not from the local
				// entityList.
				String json = datasourceDeleteApi.collection(collection).delete(ids);

				entities = new JsonHelper<T>().getListFromJson(json, entityClass);
			}
		} catch (Exception e) {
			
			String descError = new  ExceptionTrace(TAG, "doInBackground", e.getMessage()).toString();
			AppLogUtil.e(TAG,descError);

			callbackException = new CallbackException(ExceptionCode.INTERNAL_ERROR, descError);

		}
		return entities;
	}

	@Override
	protected void onPostExecute(List<T> entities) {
		// With a null callback, neither the result nor the error is delivered.
		if (callback != null) {
			if (callbackException == null) {
				callback.onSucess(entities);
			} else {
				callback.onError(callbackException);
			}
		}
		super.onPostExecute(entities);
	}

}
