/*
 * Immutable holder of the datasource settings: the single constructor fixes every value and there
 * are only getters, so changing a setting means building a new instance. The application builds
 * one at start-up from string resources, with the cache on and a limit of 100 items.
 */
package br.com.torrario.android.datasource;

/**
 * Settings of the datasource: where to sign in, with which product, client and key, the database
 * to use and how the disk cache behaves.
 */
public class DatasourceProperties {

	private String authenticationURI;
	private String product;
	private String client;
	private String accessKey;
	private String database;
	private boolean allowDataCache;
	/**
	 * Upper bound on the number of cached items. It is not checked here, so zero or a negative
	 * number passes through unchanged.
	 */
	private int limitItensCache;

	public DatasourceProperties(String authenticationURI, String product, String client, String accessKey,
			String database, boolean allowDataCache, int limitItensCache) {
		this.authenticationURI = authenticationURI;
		this.product = product;
		this.client = client;
		this.accessKey = accessKey;
		this.database = database;
		this.allowDataCache = allowDataCache;
		this.limitItensCache = limitItensCache;
	}

	public String getAuthenticationURI() {
		return authenticationURI;
	}

	public String getProduct() {
		return product;
	}

	public String getClient() {
		return client;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getDatabase() {
		return database;
	}

	public boolean isAllowDataCache() {
		return allowDataCache;
	}

	public int getLimitItensCache() {
		return limitItensCache;
	}
}
