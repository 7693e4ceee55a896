/*
 * Immutable record that ties a cached document's collection and key to the file holding it. All
 * three are fixed at construction, and only the file path has a getter.
 */
package br.com.torrario.android.datasource.datacache;

/**
 * A cached document: its collection, its key and the file that holds it.
 */
public class DataItem {

	private final String collection;
	private final String key;
	private final String filePath;

	public DataItem(String collection, String key, String filePath) {
		this.collection = collection;
		this.key = key;
		this.filePath = filePath;
	}

	public String getFilePath() {
		return filePath;
	}
}
