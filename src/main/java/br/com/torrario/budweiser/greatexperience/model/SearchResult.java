/*
 * Data-source entity for the "_search" collection, whose result carries a list of Pub entries.
 * buildSearch returns a new find service for it.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.annotation.Collection;
import br.com.torrario.android.datasource.annotation.CollectionType;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.service.FindService;

import java.util.List;

@Collection("_search")
public class SearchResult extends Entity<Object> {

	private String _id;

	/**
	 * The annotation names Pub as the element type of this list.
	 */
	@CollectionType(Pub.class)
	private List<Pub> pubs;

	public static FindService<SearchResult> buildSearch() {
		return new FindService<SearchResult>(SearchResult.class);
	}

	@Override
	public String get_id() {
		// Returns null every time, whatever was passed to set_id.
		return null;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public List<Pub> getPubs() {
		return pubs;
	}

	public void setPubs(List<Pub> pubs) {
		this.pubs = pubs;
	}
}
