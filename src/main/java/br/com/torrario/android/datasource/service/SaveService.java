/*
 * Saves entities asynchronously. One entity or a list is handed to a new SaveAsyncTask together
 * with the entity class. Every call creates a new task and overwrites the stored reference, so
 * cancel reaches only the latest save. Before any save has started, cancel does nothing.
 */
package br.com.torrario.android.datasource.service;

import br.com.torrario.android.datasource.asynctask.SaveAsyncTask;
import br.com.torrario.android.datasource.callback.SaveCallback;

import java.util.LinkedList;
import java.util.List;

public class SaveService<T> {
	
	private SaveAsyncTask<T> asyncTask;
	protected Class<T> entityClass;
	
	/**
	 * Construtor para serviço de salvamento.
	 * @param entityClass pode se classes que implementam a entidade ou a contentora do model.
	 */
	public SaveService(Class<T> entityClass) {
		this.entityClass = entityClass;
	}
	
	/**
	 * Executa o serviço de salvar dados na WebService de forma assíncrona.
	 * @param entity pode ser uma classe que implementa a entidade ou a contentora do model.
	 * @param saveCallback para executado no término da operação.
	 */
	public void saveAsync(T entity, SaveCallback<T> saveCallback) {
		// The single entity is wrapped in a one-item list so both overloads share one code path; a
		// null entity becomes a list holding null.
		List<T> entityList = new LinkedList<T>();
		entityList.add(entity);
		saveAsync(entityList, saveCallback);
	}
	
	/**
	 * Executa o serviço de salvar dados na WebService de forma assíncrona.
	 * @param entityList pode ser uma lista de classes que implementam a entidade ou a contentora do model.
	 * @param saveCallback para executado no término da operação.
	 */
	public void saveAsync(List<T> entityList, SaveCallback<T> saveCallback) {
		// The list is set before execute, because the task is created without it.
		this.asyncTask = new SaveAsyncTask<T>(saveCallback, this.entityClass);
		this.asyncTask.setEntityList(entityList);
		this.asyncTask.execute();
	}
	
	/**
     * Cancela o trabalho assíncrono de salvamento.
     * @param mayInterruptIfRunning se verdadeiro indica que a thread deveria parar.
     */
	public void cancel(boolean mayInterruptIfRunning) {
        // The guard makes cancel a no-op before the first save or when the task is already
        // cancelled.
        if (this.asyncTask != null && !this.asyncTask.isCancelled()) {
        	this.asyncTask.cancel(mayInterruptIfRunning);
        }
    }
}
