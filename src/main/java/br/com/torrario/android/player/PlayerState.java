/*
 * Player states, each tagged with an int equal to its declaration order.
 */
package br.com.torrario.android.player;

public enum PlayerState {
	// desativado
	STOPPED(0),
	
	// tocando musica
	PLAYING(1),
	
	// pausado
	PAUSED(2);
	
	private int value;
	
	private PlayerState(int value) {
		this.value = value;
	}
	
    public int getValue() {
        return value;
    }
}
