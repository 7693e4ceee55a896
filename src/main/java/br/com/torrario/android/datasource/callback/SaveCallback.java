/*
 * Callback for a save: onSucess receives a List of T, and onError receives a CallbackException.
 */
package br.com.torrario.android.datasource.callback;

import br.com.torrario.android.datasource.exception.CallbackException;

import java.util.List;

public interface SaveCallback<T> {
    public abstract void onSucess(List<T> list);

    public abstract void onError(CallbackException e);
}
