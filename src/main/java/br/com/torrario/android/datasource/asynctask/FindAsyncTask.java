/*
 * Queries a collection in the background and delivers the matching entities to a FindCallback,
 * dropping any whose id already appears in currentList. With a network, fromHttp loads the results
 * from the server. They are written to DiskCache one entity at a time when caching is allowed and
 * the collection is not "_search", then filtered by verifyList. Without a network, onPreExecute
 * records NETWORK_NOT_AVAILABLE and doInBackground falls back to loadFromCache when caching is
 * allowed, clearing the error if the cache returns a list. callbackException carries the outcome
 * to onPostExecute, which calls onSucess or onError.
 */
package br.com.torrario.android.datasource.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import br.com.torrario.android.datasource.DatasourceSingleton;
import br.com.torrario.android.datasource.annotation.ParseAnnotation;
import br.com.torrario.android.datasource.api.DatasourceQueryApi;
import br.com.torrario.android.datasource.api.impl.DatasourceQueryApiImpl;
import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.datacache.DiskCache;
import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionCode;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.datasource.helper.JsonHelper;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.helpers.AndroidUtils;
import br.com.torrario.android.helpers.AppLogUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class FindAsyncTask<T> extends AsyncTask<QueryParam, Void, List<T>> {

	private static final String TAG = "FindAsyncTask";
	private FindCallback<T> callback;
	private CallbackException callbackException;
	/**
	 * Entities the caller already holds; null turns off the id filtering in verifyList.
	 */
	private List<T> currentList;
	private Class<T> entityClass;
	private Context context;

	
	public FindAsyncTask(FindCallback<T> callback, Class<T> clazz, List<T> currentList) {
		this.currentList = currentList;
		this.callback = callback;
		this.entityClass = clazz;
		context = DatasourceSingleton.getDatasourceSingleton().getContext();
		if (callback == null) {
			
			this.callbackException = new CallbackException(
					ExceptionCode.INTERNAL_ERROR,
					"CallBack listener can not be null or empty");
			
		}
	}

	/**
	 * Copies every query parameter into a list on the implementation class, so the cast fails for
	 * any other DatasourceQueryApi, then parses the reply as a list of entityClass.
	 */
	private List<T> fromHttp(DatasourceQueryApi datasourceQueryApi, QueryParam... querys) throws DataSourceApiException {
		AppLogUtil.d(TAG, "Load data from server...");
		
		((DatasourceQueryApiImpl) datasourceQueryApi).setQueryParam(new ArrayList<QueryParam>(Arrays.asList(querys)));
		String json = datasourceQueryApi.asString();
		return new JsonHelper<T>().getListFromJson(json, entityClass);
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
	protected List<T> doInBackground(QueryParam... querys) {
		List<T> entities = null;
		try {
			if (callbackException == null) {
				DatasourceQueryApi datasourceQueryApi = DatasourceSingleton.getDatasourceSingleton().createDatasourceQueryApi();
				

				entities = fromHttp(datasourceQueryApi, querys);

				// At least one QueryParam is required: calling with none throws
				// ArrayIndexOutOfBoundsException here, which the caller receives as
				// INTERNAL_ERROR. The match ignores case.
				boolean isSearchApi = querys[0].getCollection().equalsIgnoreCase("_search");
				if (!isSearchApi && DatasourceSingleton.getDatasourceSingleton().getDatasourceProperties().isAllowDataCache()) {
					// Saving runs before verifyList, so the cache receives the full server result,
					// including entities already in currentList; the unchecked cast assumes each T
					// is an Entity.
					saveToCache((List<Entity<T>>) entities);
				}
				entities = verifyList(entities);
			} else if (callbackException.getCode() == ExceptionCode.NETWORK_NOT_AVAILABLE && DatasourceSingleton.getDatasourceSingleton().getDatasourceProperties().isAllowDataCache()) {
				
				// Reached only when the recorded error is the missing network and caching is
				// allowed, so a null callback never reaches this fallback. If the cache returns
				// null, NETWORK_NOT_AVAILABLE stays and onError is called.
				entities = loadFromCache(querys);
				if (entities != null) {
					callbackException = null;
				}
			}
		} catch (Exception e) {
			
			String descError = new  ExceptionTrace(TAG, "doInBackground", e.getMessage()).toString();
			AppLogUtil.e(TAG,descError);

			this.callbackException = new CallbackException(ExceptionCode.INTERNAL_ERROR, descError);

		}
		return entities;
	}

	/**
	 * Linear scan comparing ids without regard to case, so "ABC" matches "abc"; an entity in
	 * currentList with a null id throws NullPointerException.
	 */
	public boolean currentListContains(String id) {
		boolean exists = false;
		if (currentList != null) {
			for (T t : currentList) {
				Entity entity = (Entity) t;
				if (entity.get_id().equalsIgnoreCase(id)) {
					exists = true;
					break;
				}
			}
		}
		return exists;
	}

	/**
	 * Copies the varargs into a list, asks DiskCache for entityClass objects matching those
	 * parameters, and then applies the same currentList filter used for server results.
	 */
	private List<T> loadFromCache(QueryParam... querys) {
		AppLogUtil.d(TAG, "Load data from cache...");
		DiskCache<T> diskCache = new DiskCache<T>();
		List<QueryParam> qParams = new LinkedList<>();
		for (QueryParam queryParam : querys) {
			qParams.add(queryParam);
		}
		List<T> entities = diskCache.loadJsonFromCache(entityClass, qParams);
		return verifyList(entities);
	}

	private List<T> verifyList(List<T> entities) {
		if (currentList != null && entities != null) {
			// Removes items in place from the list it is given and steps i back after each removal
			// so the shifted item is checked. For example, with entities [a, b, c] and a and b in
			// currentList: a is removed at i=0, giving [b, c]; i returns to 0, b is removed,
			// giving [c]; c is kept.
			for (int i = 0; i < entities.size(); i++) {
				Entity<T> entity = (Entity<T>) entities.get(i);
				if (currentListContains(entity.get_id())) {
					entities.remove(i);
					i--;
				}
			}
		}
		return entities;
	}

	private void saveToCache(List<Entity<T>> entities) {
		AppLogUtil.d(TAG, "Save data to cache...");
		Gson gson = new Gson();
		DiskCache<T> diskCache = new DiskCache<T>();
		if (entities != null) {
			for (Entity<T> entity : entities) {
				String json = gson.toJson(entity);
				// Each entity is stored as its own Gson JSON under the collection name from
				// entityClass and its id.
				diskCache.put(ParseAnnotation.getCollectionName(entityClass), entity.get_id(), json);
			}
		} else {
			AppLogUtil.e(TAG, "Nenhum dado foi salvo do cache. Lista está vazia");
		}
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
