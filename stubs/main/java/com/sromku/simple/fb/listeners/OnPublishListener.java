/*
 * Stand-in for simple-fb 2.x OnPublishListener: receives the new post's id.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnPublishListener extends OnActionListener<String> {
}
