/*
 * Datasource entity for the terms of use. find() prepares the FindService that loads them, and
 * each loaded term carries its id, its language type and its HTML content.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.service.FindService;

import java.util.List;

/**
 * Terms of use, one per language: type 0 is Portuguese, 1 any other. The content is HTML.
 */
public class Term extends Entity<Object> {

	private String _id;

	private int type;

	private String content;

	/**
	 * Builds a find service for terms and hands it the caller's current list.
	 */
	public static FindService<Term> find(List<Term> currentList) {
		FindService<Term> findService = new FindService<Term>(Term.class);
		// The service leaves terms already in this list out of its results, as DatasourceTest's
		// find test shows for its own entity.
		findService.setEntityList(currentList);
		return findService;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
