/*
 * Authenticates against a remote service over HTTP and hands out clients for its datasource.
 * authentication() sends a GET built from the configured URI, product, client and access key, and
 * keeps the parsed reply. The three factory methods read the services in that reply and probe each
 * datasource access point with a HEAD request until one answers. They pass that point, the
 * database and the reply's token to the new client. The reply is the only state shared between
 * these steps, so authentication() must succeed before any factory call.
 */
package br.com.torrario.android.datasource.api.impl;

import br.com.torrario.android.datasource.api.DatasourceConnector;
import br.com.torrario.android.datasource.api.DatasourceDeleteApi;
import br.com.torrario.android.datasource.api.DatasourcePostApi;
import br.com.torrario.android.datasource.api.DatasourceQueryApi;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.helpers.AppLogUtil;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DatasourceConnectorImpl extends DatasourceConnector {
	private static final String TAG = "DatasourceConnectorImpl";
	private String authenticationUri;
	private String product;
	private String client;
	private String accessKey;
	private String database;

	/**
	 * Null until authentication() succeeds, and reset to null at the start of every attempt, so a
	 * failed attempt leaves getExpires() at -1 and makes each factory throw.
	 */
	private AuthenticationResponse authenticationResponse;

	@Override
	public DatasourceConnector authenticationUri(String authenticationUri) {
		this.authenticationUri = authenticationUri.lastIndexOf('/') == authenticationUri.length() - 1 ? authenticationUri
				.substring(0, authenticationUri.length() - 1) : authenticationUri;
		return this;
	}

	@Override
	public DatasourceConnector product(String product) {
		this.product = product;
		return this;
	}

	@Override
	public DatasourceConnector client(String client) {
		this.client = client;
		return this;
	}

	@Override
	public DatasourceConnector accessKey(String accessKey) {
		this.accessKey = accessKey;
		return this;
	}

	@Override
	public DatasourceConnector database(String database) {
		this.database = database;
		return this;
	}

	@Override
	public boolean authentication() {
		authenticationResponse = null;
		boolean res = true;

		try {
			String url = authenticationUri + "/" + product + "/" + client + "/" + accessKey;

			HttpClient httpClient = new DefaultHttpClient();
			HttpGet request = new HttpGet(url);

			int timeoutConnection = 3000;
			int timeoutSocket = 3000;
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpResponse response = httpClient.execute(request);

			// Any status but 200 counts as failure and leaves authenticationResponse null.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				AppLogUtil.e(TAG,
						"Authentication Failed. Status Code: " + response.getStatusLine().getStatusCode());
				res = false;
			} else {

				BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

				String line;
				StringBuilder output = new StringBuilder();
				// Lines are joined without separators before Gson parses them as one JSON
				// document.
				while ((line = rd.readLine()) != null) {
					output.append(line);
				}
				Gson gson = new Gson();
				authenticationResponse = gson.fromJson(output.toString(), AuthenticationResponse.class);
				res = true;
			}
		} catch (Exception ex) {
			String errorTrace = new ExceptionTrace(TAG, "authentication", ex.getMessage()).toString();
			AppLogUtil.e(TAG, errorTrace);
			res = false;
		}

		return res;
	}

	private boolean testAccessPoint(String accessPoint) {
		boolean res = false;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpHead request = new HttpHead(accessPoint);
			// Connect and read waits are each capped at 3000 ms, as for authentication.
			HttpParams httpParameters = httpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpConnectionParams.setSoTimeout(httpParameters, 3000);
			HttpResponse response = httpClient.execute(request);

			// A 401 or 403 still proves the server answers, so it counts as reachable like 200;
			// other statuses and any exception give false.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_FORBIDDEN || response.getStatusLine().getStatusCode() == HttpStatus.SC_UNAUTHORIZED
					|| response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
				res = true;
		} catch (Exception ex) {
			String errorTrace = new ExceptionTrace(TAG, "testAccessPoint", ex.getMessage()).toString();
			AppLogUtil.e(TAG, errorTrace);
			res = false;
		}
		return res;
	}

	private String getAccessPoint() {

		if (authenticationResponse == null)
			return null;

		String res = null;
		// The break leaves only the inner loop, so if several services are named datasource, a
		// reachable point from a later one replaces an earlier one. Each call sends fresh HEAD
		// probes, so every factory call repeats the network checks.
		for (ServiceInfo service : authenticationResponse.getServices()) {
			if (service.getName().equals("datasource")) {
				for (String accessPoint : service.getAccessPoints()) {
					if (testAccessPoint(accessPoint)) {
						res = accessPoint;
						break;
					}
				}
			}
		}
		return res;
	}

	@Override
	public DatasourceQueryApi createDatasourceQueryApi() throws DataSourceApiException {
		DatasourceQueryApi res = null;
		String accessPoint = getAccessPoint();
		// Null means either no successful authentication or no reachable access point; both are
		// reported the same way.
		if (accessPoint == null)
			throw new DataSourceApiException("Access Point can not be validated");
		res = new DatasourceQueryApiImpl(accessPoint, database, authenticationResponse.getToken());		
		return res;
	}

	@Override
	public DatasourceDeleteApi createDatasourceDeleteApi() throws DataSourceApiException {
		DatasourceDeleteApi res = null;
		String accessPoint = getAccessPoint();
		if (accessPoint == null)
			throw new DataSourceApiException("Access Point can not be validated");
		res = new DatasourceDeleteApiImpl(accessPoint, database, authenticationResponse.getToken());		
		return res;
	}

	@Override
	public DatasourcePostApi createDatasourcePostApi() throws DataSourceApiException {
		DatasourcePostApi res = null;
		String accessPoint = getAccessPoint();
		if (accessPoint == null)
			throw new DataSourceApiException("Access Point can not be validated");
		res = new DatasourcePostApiImpl(accessPoint, database, authenticationResponse.getToken());		
		return res;
	}

	@Override
	public Long getExpires() {
		// Returns -1 as the marker for not authenticated.
		return authenticationResponse==null?new Long(-1):authenticationResponse.getExpires();
	}

}
