/*
 * Query builder that asks for a record count. It inherits the collection, where and other setters
 * from QueryBase, and findAsync forces the count flag on before starting a CountAsyncTask with the
 * gathered params. Only the task started last can be cancelled.
 */
package br.com.torrario.android.datasource.service;

import br.com.torrario.android.datasource.asynctask.CountAsyncTask;
import br.com.torrario.android.datasource.callback.CountCallback;

public class CountService<T> extends QueryBase<T> {

	private CountAsyncTask<T> asyncTask;
	
	/**
	 * Configura se a consulta deve retornar a quantidade de registros da coleção.
	 * @param count Pode ser true ou false. Padrão : false.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> count(boolean count) {
		// Writes to the param of the most recently opened collection only.
		if(this.queryParam != null) {
			this.queryParam.count(count);
		}
		return this;
	}
	
	/**
	 * Construtor padrão.
	 * @param entityClass
	 */
	public CountService(Class<T> entityClass) {
		super(entityClass);
	}
	
	/**
	 * Executa o serviço de contagem de dados na WebService de forma assíncrona.
	 * @param findCallback para ser executado no término da operação.
	 */
	@Override
	public void findAsync(CountCallback findCallback) {
		// A new task replaces the previous reference, so cancelWork then reaches only this one.
		this.asyncTask = new CountAsyncTask<T>(findCallback);
		// Obriga a contagem como parâmetro
        count(true);
        // count(true) is set first so the current param already carries the flag when the array is
        // built.
        this.asyncTask.execute(getQueryParamArray());
	}
	
	public void cancelWork(boolean mayInterruptIfRunning) {
        if (this.asyncTask != null && !this.asyncTask.isCancelled()) {
        	this.asyncTask.cancel(mayInterruptIfRunning);
        }
    }

}
