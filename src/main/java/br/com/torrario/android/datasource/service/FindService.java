/*
 * Query builder that fetches entities. The filters set through QueryBase become a QueryParam
 * array, which is passed to a FindAsyncTask along with the entity class and an optional entity
 * list. Only the task from the latest findAsync call can be cancelled.
 */
package br.com.torrario.android.datasource.service;

import br.com.torrario.android.datasource.asynctask.FindAsyncTask;
import br.com.torrario.android.datasource.callback.FindCallback;

import java.util.List;

public class FindService<T> extends QueryBase<T> {

	private FindAsyncTask<T> asyncTask;
	/**
	 * Stays null unless setEntityList is called before findAsync; it is passed to the task as-is.
	 */
	private List<T> entityList;
	
	/**
	 * Construtor padrão.
	 * @param entityClass
	 */
	public FindService(Class<T> entityClass) {
		super(entityClass);
	}
	
	/**
	 * Define a lista de entidades repassada à consulta.
	 * @param entityList
	 */
	public void setEntityList(List<T> entityList) {
		this.entityList = entityList;
	}

	/**
	 * Executa o serviço de consulta na WebService de forma assíncrona.
	 * @param findCallback para executado no término da operação.
	 */
	@Override
	public void findAsync(FindCallback<T> findCallback) {
		// The list is read at this moment, so setEntityList must come before findAsync to take
		// effect.
		this.asyncTask = new FindAsyncTask<T>(findCallback, this.entityClass, this.entityList);
        this.asyncTask.execute(getQueryParamArray());
	}
	
	/**
     * Cancela o trabalho assíncrono de consulta.
     * @param mayInterruptIfRunning se verdadeiro indica que a thread deveria parar.
     */
	public void cancelWork(boolean mayInterruptIfRunning) {
        // Does nothing before the first findAsync call or after the task has been cancelled.
        if (this.asyncTask != null && !this.asyncTask.isCancelled()) {
        	this.asyncTask.cancel(mayInterruptIfRunning);
        }
    }

}
