/*
 * Removes entities asynchronously. One entity or a list is handed to a new DeleteAsyncTask
 * together with the entity class. Each call creates its own task and replaces the stored
 * reference. cancel therefore stops only the task from the latest call, and does nothing if no
 * delete has started yet.
 */
package br.com.torrario.android.datasource.service;

import br.com.torrario.android.datasource.asynctask.DeleteAsyncTask;
import br.com.torrario.android.datasource.callback.DeleteCallback;

import java.util.LinkedList;
import java.util.List;

public class DeleteService<T> {
	
	private DeleteAsyncTask<T> asyncTask;
	protected Class<T> entityClass;
	
	/**
	 * Construtor para serviço de deleção.
	 * @param entityClass pode se classes que implementam a entidade ou a contentora do model.
	 */
	public DeleteService(Class<T> entityClass) {
		this.entityClass = entityClass;
	}
	
	/**
	 * Executa o serviço de delete de forma assíncrona.
	 * @param entity Entidade a ser removida da base de dados.
	 * @param deleteCallback para executado no término da operação.
	 */
	public void deleteAsync(T entity, DeleteCallback<T> deleteCallback) {
		// The single entity is wrapped in a one-item list so both overloads share the list path; a
		// null entity becomes a list holding null.
		List<T> entityList = new LinkedList<T>();
		entityList.add(entity);
		deleteAsync(entityList, deleteCallback);
	}
	
	/**
	 * Executa o serviço de delete na WebService de forma assíncrona.
	 * @param entityList pode ser uma lista de classes que implementam a entidade ou a contentora do model.
	 * @param deleteCallback para executado no término da operação.
	 */
	public void deleteAsync(List<T> entityList, DeleteCallback<T> deleteCallback) {
		// The list must be set before execute runs, because the task is built without it.
		this.asyncTask = new DeleteAsyncTask<T>(deleteCallback, this.entityClass);
		this.asyncTask.setEntityList(entityList);
		this.asyncTask.execute();
	}
	
	/**
     * Cancela o trabalho assíncrono de deleção.
     * @param mayInterruptIfRunning se verdadeiro indica que a thread deveria parar.
     */
	public void cancel(boolean mayInterruptIfRunning) {
        // Skipped when no task exists yet or it is already cancelled, so repeated calls are
        // harmless.
        if (this.asyncTask != null && !this.asyncTask.isCancelled()) {
        	this.asyncTask.cancel(mayInterruptIfRunning);
        }
    }
}
