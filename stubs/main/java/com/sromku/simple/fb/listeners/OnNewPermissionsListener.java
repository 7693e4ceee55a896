/*
 * Stand-in for simple-fb 2.x OnNewPermissionsListener. Only FacebookShare.requestPermission, which
 * nothing calls, names it.
 */
package com.sromku.simple.fb.listeners;

/**
 * Declares no callbacks; simple-fb's version reports whether the requested permissions were
 * granted.
 */
public interface OnNewPermissionsListener {
}
