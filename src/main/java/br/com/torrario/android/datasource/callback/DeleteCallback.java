/*
 * Callback for a delete: onSucess receives a List of T, and onError receives a CallbackException.
 */
package br.com.torrario.android.datasource.callback;

import br.com.torrario.android.datasource.exception.CallbackException;

import java.util.List;

public interface DeleteCallback<T> {
    public abstract void onSucess(List<T> list);

    public abstract void onError(CallbackException e);
}
