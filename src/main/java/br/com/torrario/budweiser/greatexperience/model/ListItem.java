/*
 * Data read from an asset file. resource and label hold resource names, not ids, so they must be
 * resolved by name before the drawable and text can be used.
 */
package br.com.torrario.budweiser.greatexperience.model;

/**
 * An entry of the home menu, read from the asset lists/home_list: its id and the names of its
 * drawable and label resources.
 */
public class ListItem {

	private int id;

	private String resource;

	private String label;

	public int getId() {
		return id;
	}

	public String getResource() {
		return resource;
	}

	public String getLabel() {
		return label;
	}
}
