/*
 * Saves one record into a collection with an HTTP POST of JSON text. The connector builds it with
 * an access point, database and token. collection() stores the collection name in a QueryParam,
 * which save() requires. save(Object) turns an object into JSON with Gson before taking the same
 * path, and the reply body is returned as text.
 */
package br.com.torrario.android.datasource.api.impl;

import android.text.TextUtils;

import br.com.torrario.android.datasource.api.DatasourcePostApi;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.helpers.AppLogUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("unused")
public class DatasourcePostApiImpl implements DatasourcePostApi {
	private static final String TAG = "DatasourcePostApiImpl";
	private final String tokenHeader = "x-aor-service_authentication_token";

	private String accessPoint;
	private String database;
	private String token;
	/**
	 * Only its collection name is read; it stays null until collection() runs, and save() rejects
	 * that.
	 */
	private QueryParam query;

	public DatasourcePostApiImpl(String accessPoint, String database, String token) {
		this.accessPoint = accessPoint.lastIndexOf('/') == accessPoint.length() - 1 ? accessPoint.substring(0,
				accessPoint.length() - 1) : accessPoint;
		this.database = database;
		this.token = token;
	}

	@Override
	public DatasourcePostApi collection(String collectionName) {
		// A null name becomes empty so the call still marks a collection as chosen; the URL then
		// ends in a slash after the database.
		if (collectionName == null)
			collectionName = "";
		query = new QueryParam();
		query.collection(collectionName);

		return this;
	}

	@Override
	public String save(String json) throws DataSourceApiException {
		URL url;
		HttpURLConnection conn = null;
		String res = null;

		try {
			if (query == null) {
				throw new DataSourceApiException("Query param can not be null or empty");
			}

			if (TextUtils.isEmpty(json)) {
				throw new DataSourceApiException("Json can not be null or empty");
			}

			String strUrl = accessPoint + "/" + database + "/" + query.getCollection();
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			// Output must be enabled before the body can be written.
			conn.setDoOutput(true);
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty(tokenHeader, token);

			OutputStream os = conn.getOutputStream();
			// The body bytes use the platform default charset of String.getBytes().
			os.write(json.getBytes());
			os.flush();

			// The service must answer 201 Created; 200 or any other status is thrown as an error.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_CREATED) {
				throw new DataSourceApiException("Failed : HTTP error code : " + conn.getResponseCode());
			}

			BufferedReader br = new BufferedReader(new InputStreamReader((conn.getInputStream())));
			String line;
			StringBuilder output = new StringBuilder();
			while ((line = br.readLine()) != null) {
				output.append(line);
			}

			res = output.toString();
			return res;
		} catch (Exception ex) {
			String errorTrace = new ExceptionTrace(TAG, "save", ex.getMessage()).toString();
			AppLogUtil.e(TAG, errorTrace);
			throw new DataSourceApiException(errorTrace);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	@Override
	public String save(Object obj) throws DataSourceApiException {
		// The object goes through Gson, so it reaches the string save() with its collection and
		// emptiness checks.
		Gson gson = new Gson();
		String json = gson.toJson(obj);
		return this.save(json);
	}
}
