/*
 * Callbacks LembretoService calls with whether a subscribe or unsubscribe request succeeded.
 */
package br.com.torrario.android.lembreto;

public interface SubscribeListener {

    void onSubscribe(boolean result);

    void onUnsubscribe(boolean result);

}
