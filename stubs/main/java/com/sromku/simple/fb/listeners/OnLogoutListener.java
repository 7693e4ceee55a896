/*
 * Stand-in for simple-fb 2.x OnLogoutListener: the logout outcomes the app handles.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener {
    void onLogout();

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
