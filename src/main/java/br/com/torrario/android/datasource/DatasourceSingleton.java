/*
 * Process-wide holder that builds an authenticated datasource connector and hands out query, post
 * and delete API objects from it. setProperties and setContext must be called first; otherwise the
 * first create call throws a RuntimeException. Each create method reuses the cached connector
 * while its token has at least 10 seconds left. Otherwise it builds and authenticates a new
 * connector, then asks that connector for a new API object, which it stores and returns. If
 * authentication fails, a DataSourceApiException is thrown and the previous connector stays in the
 * field.
 */
package br.com.torrario.android.datasource;

import android.content.Context;

import br.com.torrario.android.datasource.api.DatasourceConnector;
import br.com.torrario.android.datasource.api.DatasourceDeleteApi;
import br.com.torrario.android.datasource.api.DatasourcePostApi;
import br.com.torrario.android.datasource.api.DatasourceQueryApi;
import br.com.torrario.android.datasource.api.impl.DatasourceConnectorImpl;
import br.com.torrario.android.datasource.exception.DataSourceApiException;
import br.com.torrario.android.datasource.exception.ExceptionTrace;
import br.com.torrario.android.helpers.AppLogUtil;

public final class DatasourceSingleton 
{
	private static DatasourceSingleton instance;
	private static final String TAG = "DatasourceSingleton";
	
	/**
	 * Shared by all three create methods and replaced whenever isExpired reports true.
	 */
	private DatasourceConnector datasourceConnector;
	private DatasourceQueryApi datasourceQueryApi;
	private DatasourcePostApi datasourcePostApi;
	private DatasourceDeleteApi datasourceDeleteApi;
	/**
	 * In this class the context is only checked for null before a connector is built.
	 */
	private Context context;
	private DatasourceProperties datasourceProperties;
	
	private DatasourceSingleton() {
		
	}
	
	public static DatasourceSingleton getDatasourceSingleton() {
		if (null == instance) {
			instance = new DatasourceSingleton();
		}
		return instance;
	}
	
	public void setProperties(DatasourceProperties datasourceProperties) {
		this.datasourceProperties = datasourceProperties;
	}

	public DatasourceProperties getDatasourceProperties() {
		return datasourceProperties;
	}
	
	public void setContext(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}
	
	public DatasourceQueryApi createDatasourceQueryApi() throws DataSourceApiException {
		
		// A null connector counts as expired, so the first call always authenticates.
		if ((datasourceConnector == null) || isExpired()) {
			datasourceConnector = createDatasourceConnector();
		}
		if (datasourceConnector != null) {
			datasourceQueryApi = datasourceConnector.createDatasourceQueryApi();				
		}
		return datasourceQueryApi;
	}

	public DatasourcePostApi createDatasourcePostApi() throws DataSourceApiException {
				
		if ((datasourceConnector == null) || isExpired()) {
			datasourceConnector = createDatasourceConnector();
		}
		if (datasourceConnector != null) {
			datasourcePostApi = datasourceConnector.createDatasourcePostApi();
			
		}
		return datasourcePostApi;
	}
	
	public DatasourceDeleteApi createDatasourceDeleteApi() throws DataSourceApiException {
		
		if ((datasourceConnector == null) || isExpired()) {
			datasourceConnector = createDatasourceConnector();
		}
		if (datasourceConnector != null) {
			datasourceDeleteApi = datasourceConnector.createDatasourceDeleteApi();
			
		}
		return datasourceDeleteApi;
	}
	
	private DatasourceConnector createDatasourceConnector() throws DataSourceApiException {
				
		if (datasourceProperties == null) {
			throw new RuntimeException("Configure o objeto DatasourceProperties no singleton da aplicacao.");
		}
		
		if (context == null) {
			throw new RuntimeException("Passe o contexto no método setContext(Context context)  no singleton da aplicacao.");
		}
		
		// The connector is kept in a local variable and returned only after it authenticates, so a
		// failed attempt never replaces the cached one.
		DatasourceConnector _datasourceConnector = new DatasourceConnectorImpl();

		// All five connection settings are copied from the properties on every rebuild, so changes
		// made through setProperties take effect at the next token refresh.
		_datasourceConnector.authenticationUri(datasourceProperties.getAuthenticationURI())
					.product(datasourceProperties.getProduct())
					.client(datasourceProperties.getClient())
					.accessKey(datasourceProperties.getAccessKey())
					.database(datasourceProperties.getDatabase());

		boolean authenticated = _datasourceConnector.authentication();
		
		if (!authenticated) {
			String message = new ExceptionTrace(TAG, "createDatasourceConnector", "DatasourceConnector authentication Failed - " +datasourceProperties.getAuthenticationURI()  + "/"+  datasourceProperties.getProduct() + "/" +  datasourceProperties.getClient() + " - in database: "+datasourceProperties.getDatabase()).toString();
			AppLogUtil.e(TAG, message);
			throw new DataSourceApiException(message);
		}
		return _datasourceConnector;

	}
	
	/**
	 * Returns false only when the connector's expiry time is at least 10000 ms ahead of now. For
	 * example, an expiry at now plus 10000 ms counts as valid, while now plus 9999 ms counts as
	 * expired.
	 */
	private boolean isExpired() {
		boolean result = true;
		
		if (datasourceConnector == null) {
			AppLogUtil.d(TAG, "token is Expired");
		} else {
			long nowMiliseconds = System.currentTimeMillis();
			long tokenExpires = datasourceConnector.getExpires();
			// token counts as expired when less than 10 seconds remain
			if (((tokenExpires-nowMiliseconds) >= 10000L)) {
				result = false;
			}else {
				AppLogUtil.d(TAG, "token is Expired");
			}	
		}	
		return result;
	}
}
