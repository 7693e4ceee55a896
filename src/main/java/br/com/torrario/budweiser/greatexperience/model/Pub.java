/*
 * Plain mutable record with a getter and setter for every field. It does not extend Entity, so it
 * has no reference handling.
 */
package br.com.torrario.budweiser.greatexperience.model;

/**
 * A pub or restaurant found by the search; loc is [longitude, latitude].
 */
public class Pub {

	private String _id;

	private String name;

	private String address;

	private String city;

	private String state;

	private boolean premium;

	/**
	 * Longitude comes first, as in GeoJSON: a pub at latitude -23.5 and longitude -46.6 is stored
	 * as [-46.6, -23.5].
	 */
	private double[] loc;

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public double[] getLoc() {
		return loc;
	}

	public void setLoc(double[] loc) {
		// The array is stored as given, not copied, so later changes to it by the caller show
		// through.
		this.loc = loc;
	}
}
