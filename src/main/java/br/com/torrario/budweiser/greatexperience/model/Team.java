/*
 * Plain bean with no logic: both strings start null and come back exactly as set, with nothing
 * checking that the flag drawable exists.
 */
package br.com.torrario.budweiser.greatexperience.model;

/**
 * A team of a match: its name and the base name of its flag drawable.
 */
public class Team {

	private String name;

	private String flag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
