/*
 * No-op SubscribeListener, so callers override only the callback they need.
 */
package br.com.torrario.android.lembreto;

public class SimpleSubscribeListener implements SubscribeListener {
    @Override
    public void onSubscribe(boolean result) {
    }

    @Override
    public void onUnsubscribe(boolean result) {
    }
}
