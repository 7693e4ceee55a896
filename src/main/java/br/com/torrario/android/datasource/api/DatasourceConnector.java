/*
 * Declares a fluent connector. Callers set the authentication URI, product, client, access key and
 * database through chained setters, then call authentication(). After that they can ask for query,
 * delete and post clients bound to the same database, or read the session expiry.
 */
package br.com.torrario.android.datasource.api;

import br.com.torrario.android.datasource.exception.DataSourceApiException;

public abstract class DatasourceConnector {

	public abstract DatasourceConnector authenticationUri(String authenticationUri);

	public abstract DatasourceConnector product(String product);

	public abstract DatasourceConnector client(String client);

	public abstract DatasourceConnector accessKey(String accessKey);

	public abstract DatasourceConnector database(String database);

	public abstract boolean authentication();

	public abstract DatasourceQueryApi createDatasourceQueryApi() throws DataSourceApiException;

	public abstract DatasourceDeleteApi createDatasourceDeleteApi() throws DataSourceApiException;

	public abstract DatasourcePostApi createDatasourcePostApi() throws DataSourceApiException;

	public abstract Long getExpires();
}
