/*
 * Holds an ordered list of tracks, a cursor index into it and a type that the players and the
 * focus handler use to pick their behavior. seek, forwardPlayableMusic and rewindPlayableMusic
 * move the cursor only within the list. getCurrentPlayableMusic returns null for an out-of-range
 * cursor. The list stays null until addPlayableMusic or setPlayableMusics provides one.
 */
package br.com.torrario.android.player;

import br.com.torrario.android.player.model.To;

import java.util.LinkedList;
import java.util.List;

public class Playable extends To{
	/**
	 * Index of the current track; starts at 0, and setCurrentPlayableMusic stores any value
	 * unchecked, so an out-of-range index makes getCurrentPlayableMusic return null.
	 */
	private int currentPlayableMusic;
	private List<PlayableMusic> playableMusics;
	private Type type;

	
	public enum Type{
		STREAMING,
		PROGRESSIVE,
		/**
		 * Default type until setType is called.
		 */
		NONE
	}

	public Playable() {
		this.currentPlayableMusic = 0;
		this.type = Type.NONE;
	}
	
	public void seek(int position){
		// Out-of-range positions are ignored; for example, with three tracks seek(3) leaves the
		// cursor unchanged.
		if(position >= 0 && position < playableMusics.size()){
			this.currentPlayableMusic = position;
		}
	}
	
	public boolean forwardPlayableMusic(){
		// Example: with three tracks and the cursor at 2, there is no next track, so the method
		// returns false and the cursor stays put.
		if(currentPlayableMusic < playableMusics.size() - 1){
			currentPlayableMusic += 1;
			return true;
		}
		
		return false;
	}
	
	public boolean rewindPlayableMusic(){
		if(currentPlayableMusic > 0){
			currentPlayableMusic -= 1;
			return true;
		}
		
		return false;
	}

	public PlayableMusic getCurrentPlayableMusic() {
		// A null result here makes both players treat the request as invalid input and report
		// STOPPED.
		return currentPlayableMusic >= 0 && currentPlayableMusic < playableMusics.size() ? playableMusics.get(currentPlayableMusic) : null;
	}
	
	public void setCurrentPlayableMusic(int currentPlayableMusic){
		this.currentPlayableMusic = currentPlayableMusic;
	}
	
	public void addPlayableMusic(PlayableMusic playableMusic) {
		if(playableMusics == null){
			playableMusics = new LinkedList<PlayableMusic>();
		}
		
		playableMusics.add(playableMusic);
	}

	public List<PlayableMusic> getPlayableMusics() {
		return playableMusics;
	}
	
	public void setPlayableMusics(List<PlayableMusic> playableMusics) {
		this.playableMusics = playableMusics;
	}
	
	public void setType(Type type){
		this.type = type;
	}
	
	public Type getType(){
		return this.type;
	}
}
