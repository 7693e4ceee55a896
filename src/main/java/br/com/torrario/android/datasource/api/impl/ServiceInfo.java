/*
 * Read-only shape of one service in the sign-in answer; with no setters or constructor, its fields
 * are set only by reflection and are otherwise null.
 */
package br.com.torrario.android.datasource.api.impl;

import java.util.List;

/**
 * A service of the sign-in answer: its name and the addresses it answers at.
 */
public class ServiceInfo {

	private String name;
	private List<String> accessPoints;

	public String getName() {
		return name;
	}

	public List<String> getAccessPoints() {
		return accessPoints;
	}
}
