/*
 * Data-source entity for the "configurations" collection, holding an id and a flag for whether the
 * menu is activated. The static builders create find and count services typed to this class, and
 * buildFind also passes the caller's current list to its service.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.annotation.Collection;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.service.CountService;
import br.com.torrario.android.datasource.service.FindService;

import java.util.List;

@Collection("configurations")
public class Configurations extends Entity<Object> {

	private String _id;

	private boolean menu_activated;

	/**
	 * @return the _id
	 */
	public String get_id() {
		return _id;
	}

	/**
	 * @param _id
	 *            the _id to set
	 */
	public void set_id(String _id) {
		this._id = _id;
	}

	/**
	 * @return the menu_activated
	 */
	public boolean isMenu_activated() {
		return menu_activated;
	}

	/**
	 * @param menu_activated the menu_activated to set
	 */
	public void setMenu_activated(boolean menu_activated) {
		this.menu_activated = menu_activated;
	}

	/**
	 * Builds a new FindService on each call and gives it currentList as is through setEntityList.
	 */
	public static FindService<Configurations> buildFind(List<Configurations> currentList) {
		FindService<Configurations> findService = new FindService<Configurations>(Configurations.class);
		findService.setEntityList(currentList);
		return findService;
	}

	/**
	 * A count service for the same type; unlike buildFind, it is given no entity list.
	 */
	public static CountService<Configurations> buildCount(){
		return new CountService<Configurations>(Configurations.class);
	}

}
