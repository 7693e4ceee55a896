/*
 * Fluent contract for deleting records by id from a chosen collection, returning the server's
 * reply.
 */
package br.com.torrario.android.datasource.api;

import br.com.torrario.android.datasource.exception.DataSourceApiException;

import java.util.List;

public interface DatasourceDeleteApi {
	public DatasourceDeleteApi collection(String collectionName);

	public String delete(List<String> id) throws DataSourceApiException;
}
