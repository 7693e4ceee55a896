/*
 * Stand-in for simple-fb 2.x OnProfileListener: receives the signed-in user's profile.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public abstract class OnProfileListener extends OnActionListener<Profile> {
}
