/*
 * Deletes records from one collection with an HTTP DELETE. The connector builds it with an access
 * point, database and token. collection() must be called before delete(), which puts the ids in
 * the URL path, sends the token header and returns the reply body.
 */
package br.com.torrario.android.datasource.api.impl;

import android.text.TextUtils;

import br.com.torrario.android.datasource.api.DatasourceDeleteApi;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.helpers.AppLogUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class DatasourceDeleteApiImpl implements DatasourceDeleteApi {
	private static final String TAG = "DatasourceDeleteApi";
	private final String tokenHeader = "x-aor-service_authentication_token";
	private String collection;
	private String accessPoint;
	private String database;
	private String token;

	public DatasourceDeleteApiImpl(String accessPoint, String database, String token) {
		// One trailing slash is dropped so joined paths keep a single separator.
		this.accessPoint = accessPoint.lastIndexOf('/') == accessPoint.length() - 1 ? accessPoint.substring(0,
				accessPoint.length() - 1) : accessPoint;
		this.database = database;
		this.token = token;
	}

	@Override
	public DatasourceDeleteApi collection(String collection) {
		this.collection = collection;
		return this;
	}

	@Override
	public String delete(List<String> ids) throws DataSourceApiException {
		URL url;
		HttpURLConnection conn = null;
		String res = null;

		try {
			if (TextUtils.isEmpty(collection)) {
				throw new DataSourceApiException("Query param can not be null or empty");
			}
			
			// An empty list sends no request and returns null.
			if (ids.size() == 0)
				return null;			
			
			String idsStr;
			// One id goes as is; several are joined as a bracketed list, e.g. ids a and b become
			// [a,b], which URLEncoder turns into %5Ba%2Cb%5D.
			if (ids.size() == 1){
				idsStr = ids.get(0);
			}else{
				idsStr = "["; 
				for(String id : ids) idsStr += id + ",";
				idsStr = idsStr.substring(0, idsStr.length() - 1);
				idsStr += "]";
			}
			
			String strUrl = accessPoint + "/" + database + "/" + collection + "/" + URLEncoder.encode(idsStr, "UTF-8");
			url = new URL(strUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("DELETE");
			conn.setRequestProperty("Accept", "application/json");
			conn.setRequestProperty(tokenHeader, token);

			// Only 200 is accepted; this check throws inside the try, so the catch below rewraps
			// it.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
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
			String errorTrace = new ExceptionTrace(TAG, "delete", ex.getMessage()).toString();
			AppLogUtil.e(TAG, errorTrace);
			throw new DataSourceApiException(errorTrace);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
