/*
 * Data-source entity for the "matches" collection, describing one match by its number, stage,
 * venue, two sides and kickoff value. Each side is held as a list of Team objects rather than a
 * single Team. find and count build services typed to Match, and find seeds its service with the
 * caller's list.
 */
package br.com.torrario.budweiser.greatexperience.model;

import br.com.torrario.android.datasource.annotation.Collection;
import br.com.torrario.android.datasource.model.Entity;
import br.com.torrario.android.datasource.service.CountService;
import br.com.torrario.android.datasource.service.FindService;

import java.util.List;

@Collection("matches")
public class Match extends Entity<Object> {

	private String _id;

	private int match;

	private int stage;

	private String venue;

	/**
	 * The getter and setter for each side pass the same list reference, so changes made through a
	 * returned list show up in this Match.
	 */
	private List<Team> team1;

	private List<Team> team2;

	private long kickoff;

	/**
	 * Returns a new FindService on each call, seeded with currentList in the same way as
	 * Configurations.buildFind.
	 */
	public static FindService<Match> find(List<Match> currentList) {
		FindService<Match> findService = new FindService<Match>(Match.class);
		findService.setEntityList(currentList);
		return findService;
	}

	public static CountService<Match> count() {
		return new CountService<Match>(Match.class);
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public int getMatch() {
		return match;
	}

	public void setMatch(int match) {
		this.match = match;
	}

	public int getStage() {
		return stage;
	}

	public void setStage(int stage) {
		this.stage = stage;
	}

	public String getVenue() {
		return venue;
	}

	public void setVenue(String venue) {
		this.venue = venue;
	}

	public List<Team> getTeam1() {
		return team1;
	}

	public void setTeam1(List<Team> team1) {
		this.team1 = team1;
	}

	public List<Team> getTeam2() {
		return team2;
	}

	public void setTeam2(List<Team> team2) {
		this.team2 = team2;
	}

	public long getKickoff() {
		return kickoff;
	}

	public void setKickoff(long kickoff) {
		this.kickoff = kickoff;
	}

}
