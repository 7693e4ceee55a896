/*
 * Sends a list of entities to the server in the background and passes the server's reply, parsed
 * as entityClass objects, to a SaveCallback. setEntityList supplies the data before execute.
 * doInBackground serializes it with a Gson that uses ExclusionFields, posts it to the collection
 * named by entityClass's annotation, and parses the response. As in the other tasks,
 * callbackException is set by the constructor, by onPreExecute or by a caught exception, and
 * onPostExecute uses it to choose onSucess or onError.
 */
package br.com.torrario.android.datasource.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import br.com.torrario.android.datasource.DatasourceSingleton;
import br.com.torrario.android.datasource.annotation.ParseAnnotation;
import br.com.torrario.android.datasource.api.DatasourcePostApi;
import br.com.torrario.android.datasource.callback.SaveCallback;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.exception.ExceptionCode;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.datasource.helper.JsonHelper;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.android.helpers.AppLogUtil;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

public class SaveAsyncTask<T> extends AsyncTask<Void, Void, List<T>> {

	private static final String TAG = "SaveAsyncTask";
	private SaveCallback<T> callback;
	private CallbackException callbackException;
	/**
	 * If this is never set, Gson turns null into the JSON text null, and that text is still
	 * posted.
	 */
	private List<T> entityList;
	private Class<T> entityClass;
	private Context context;

	public SaveAsyncTask(SaveCallback<T> callback, Class<T> clazz) {
		this.callback = callback;
		this.entityClass = clazz;
		this.context = DatasourceSingleton.getDatasourceSingleton().getContext();
		
		if (callback == null) {
			
			this.callbackException = new CallbackException(ExceptionCode.INTERNAL_ERROR,
					"CallBack listener can not be null or empty");
			
		}
	}

	public void setEntityList(List<T> entityList) {
		this.entityList = entityList;
	}

	@Override
	protected void onPreExecute() {
		if (!AndroidUtils.isNetworkAvailable(this.context)) {
			if (callback != null) {
				
				this.callbackException = new CallbackException(
						ExceptionCode.NETWORK_NOT_AVAILABLE,
						"Network not available");
				
			}
		}
		super.onPreExecute();
	}

	@Override
	protected List<T> doInBackground(Void... params) {
		List<T> entities = null;
		try {
			if (callbackException == null) {
				DatasourcePostApi datasourcePostApi = DatasourceSingleton.getDatasourceSingleton().createDatasourcePostApi();
				
				GsonBuilder gsonBuilder = new GsonBuilder();
				// A plain Gson without this strategy would write those Entity fields into the
				// request body.
				gsonBuilder.setExclusionStrategies(new ExclusionFields());
				Gson gson = gsonBuilder.create();
				String json = gson.toJson(entityList);

				// Resolved inside the try block, unlike in DeleteAsyncTask, so a failed annotation
				// lookup reaches the callback as INTERNAL_ERROR.
				String collection = ParseAnnotation.getCollectionName(entityClass);

				// The server's reply replaces json, so the callback receives what the server
				// returned rather than the objects that were sent.
				json = datasourcePostApi.collection(collection).save(json);

				entities = new JsonHelper<T>().getListFromJson(json, entityClass);
			}
		} catch (Exception e) {
			
			String descError = new  ExceptionTrace(TAG, "doInBackground", e.getMessage()).toString();
			AppLogUtil.e(TAG,descError);

			this.callbackException = new CallbackException(ExceptionCode.INTERNAL_ERROR, descError);

		}
		return entities;
	}

	@Override
	protected void onPostExecute(List<T> entities) {
		if (callback != null) {
			if (callbackException == null) {
				callback.onSucess(entities);
			} else {
				callback.onError(callbackException);
			}
		}
		super.onPostExecute(entities);
	}
	/**
	 * Classe usada na conversão da lista de objetos para JSON. 
	 * Ela garante que as chaves ($ref, $rid e $parcial) não vão ser colocadas no json final.
	 *
	 */
	public class ExclusionFields implements ExclusionStrategy {

		/**
		 * Returning false means no whole type is ever excluded; only the three fields below are
		 * filtered.
		 */
		@Override
		public boolean shouldSkipClass(Class<?> clazz) {
			return false;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes f) {
			    // Only fields declared directly on Entity match; a field with the same name
			    // declared in a subclass has a different declaring class and is still serialized.
			    return (f.getDeclaringClass() == Entity.class && f.getName().equals("$ref"))
				        || (f.getDeclaringClass() == Entity.class && f.getName().equals("$rid"))
				        || (f.getDeclaringClass() == Entity.class && f.getName().equals("$parcial"));
		}
	}

}
