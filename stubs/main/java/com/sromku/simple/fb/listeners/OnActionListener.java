/*
 * Stand-in for simple-fb 2.x OnActionListener: base of the request listeners; every outcome is
 * optional to override.
 */
package com.sromku.simple.fb.listeners;

public abstract class OnActionListener<T> {

    public void onComplete(T response) {
    }

    public void onException(Throwable throwable) {
    }

    public void onFail(String reason) {
    }
}
