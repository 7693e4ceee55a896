/*
 * Contract for reading the datasource: the raw reply text, or a list of collection names.
 */
package br.com.torrario.android.datasource.api;

import br.com.torrario.android.datasource.exception.DataSourceApiException;

import java.util.List;

public interface DatasourceQueryApi {
	public List<String> getCollectionsNames() throws DataSourceApiException;
	
	public String asString() throws DataSourceApiException;
}
