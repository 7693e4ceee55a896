/*
 * Like or dislike choice; getValue gives 1 for LIKE, 0 for DISLIKE.
 */
package br.com.torrario.android.player.service;

public enum LikeType {
    LIKE(1),
    DISLIKE(0);

    private int value;

    LikeType(int value){
        this.value = value;
    }

    public int getValue(){
        return this.value;
    }
}
