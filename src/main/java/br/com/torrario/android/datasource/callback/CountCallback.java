/*
 * Receives the result of a count: onSucess gets a Count, and onError gets a CallbackException.
 */
package br.com.torrario.android.datasource.callback;

import br.com.torrario.android.datasource.exception.CallbackException;
import br.com.torrario.android.datasource.model.Count;

public interface CountCallback {
    public abstract void onSucess(Count count);

    public abstract void onError(CallbackException e);
}
