/*
 * Fluent contract for storing records in a chosen collection, from raw JSON text or an object.
 */
package br.com.torrario.android.datasource.api;

import br.com.torrario.android.datasource.exception.DataSourceApiException;

public interface DatasourcePostApi {

	public DatasourcePostApi collection(String collectionName);

	public String save(String json) throws DataSourceApiException;

	public String save(Object obj) throws DataSourceApiException;

}
