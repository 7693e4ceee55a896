/*
 * Base for fluent query builders. It keeps an ordered list of QueryParam objects and points at the
 * last one, which every setter writes into. The constructor opens the first param with the
 * collection name read from the entity class's annotation. Each later collection() call appends a
 * new param and moves the pointer, so setters only affect the collection opened most recently.
 * Subclasses override one findAsync hook and pass getQueryParamArray() to their async task.
 */
package br.com.torrario.android.datasource.service;

import br.com.torrario.android.datasource.annotation.ParseAnnotation;
import br.com.torrario.android.datasource.callback.CountCallback;
import br.com.torrario.android.datasource.callback.FindCallback;
import br.com.torrario.android.datasource.model.QueryParam;
import br.com.torrario.android.helpers.AppLogUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public abstract class QueryBase<T> {

	private static final String TAG = "ServiceBase";
	
	protected QueryParam queryParam;
	/**
	 * All params in the order they were opened; queryParam is always the last one added.
	 */
	protected List<QueryParam> queryParams;
	protected Class<T> entityClass;
	
	/**
	 * Construtor padrão.
	 * @param entityClass
	 */
	public QueryBase(Class<T> entityClass) {
		this.entityClass = entityClass;
		// Must exist before collection() runs on the next line, because collection() appends to
		// it.
		this.queryParams = new LinkedList<QueryParam>();
		// A null annotation name becomes an empty collection string. getQueryParamArray drops this
		// default param once the caller opens another collection.
		collection(ParseAnnotation.getCollectionName(entityClass));
	}
	
	/**
	 * Empty hooks: subclasses override the one that fits their callback type, and calling the
	 * other does nothing.
	 */
	public void findAsync(FindCallback<T> findCallback) {}
	public void findAsync(CountCallback countCallback) {}
	
	/**
	 * Retorna a lista de parâmetros da consulta, removendo o primeiro item quando houver mais de um.
	 * @return Lista de parâmetros.
	 */
	protected QueryParam[] getQueryParamArray() {
		QueryParam[] querys = null;
		// Example: the constructor adds one param, then the caller calls collection("a") and
		// collection("b"). The list now holds 3, the array gets 2 slots, and removing the
		// constructor's param leaves a then b to copy. With only the default param, that param is
		// returned alone.
		if (this.queryParams.size() > 1) {
			querys = new QueryParam[this.queryParams.size() - 1];
		    // This changes the list itself, so each further call drops one more leading param
		    // while more than one remains.
		    queryParams.remove(0);
		} else {
			querys = new QueryParam[1];
		}
		for(int i = 0; i < querys.length; i++) {
			QueryParam query = queryParams.get(i);
			querys[i] = query;
		}
		return querys;
	}
	
	/**
	 * Seta a collection a ser definida na consulta. Caso a collection não seja especificada, o padrão é o nome da entidade a qual a query está mapeada.
	 * @param collection Nome da collection. Se null, é usada uma String vazia.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> collection(String collection) {
		String value = (collection == null)
				? ""
				: collection;
		// Each call starts a fresh param instead of renaming the current one. Limit, sort and the
		// rest set earlier stay with the previous collection.
		this.queryParam = new QueryParam();
		this.queryParam.collection(value);
		this.queryParams.add(this.queryParam);
		return this;
	}
	
	/**
	 * Seta a quantidade de registros a ser retornado.
	 * @param limit Pode ser um valor numérico.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> limit(int limit) {
		QueryBase<T> result = this;
		// queryParam is assigned by the constructor, so this branch normally runs; skip, deep, id
		// and search follow the same pattern.
		if(this.queryParam != null) {
			this.queryParam.limit(limit);
		} else {
			// On the failing path the method returns null, so a chained call after it would throw
			// NullPointerException.
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Seta a quantidade de registros a ser pulado na consulta.
	 * @param skip Pode ser um valor numérico.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> skip(int skip) {
		QueryBase<T> result = this;
		if(this.queryParam != null) {
			this.queryParam.skip(skip);
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Seta o nível de profundidade na consulta das referências do modelo.
	 * @param deep Pode ser um valor numérico.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> deep(int deep) {
		QueryBase<T> result = this;
		if(this.queryParam != null) {
			this.queryParam.deep(deep);
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Seta a ordenação da consulta.
	 * @param sort Pode ser uma lista ou uma sequência de valores em ordem de hierarquia.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> sort(String... sort) {
		QueryBase<T> result = this;
		if(this.queryParam != null) {
			// Arrays.asList wraps the varargs array; a call with no arguments stores an empty
			// list.
			this.queryParam.sort(Arrays.asList(sort));
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Seta a ordenação da consulta.
	 * @param sort Pode ser uma lista ou uma sequência de valores em ordem de hierarquia.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> sort(List<String> sort) {
		QueryBase<T> result = this;
		// A null list also takes the else branch, logging the collection message and returning
		// null.
		if(this.queryParam != null && sort != null) {
			// subList over the full range is a view backed by the caller's list, so later changes
			// to that list show in the query.
			this.queryParam.sort(sort.subList(0, sort.size()));
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Seta um id a ser consultado ou referenciado.
	 * @param id Pode ser um id a ser consultado ou referenciado.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> id(String id) {
		QueryBase<T> result = this;
		if(this.queryParam != null) {
			this.queryParam.id(id);
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;		
	}
	
	/**
	 * Configura uma Lista de fields que devem ser retornados na consulta.
	 * @param fields ex: UserKey.idRef, phone, email, UserKey.idRef.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> fields(String... fields) {
		QueryBase<T> result = this;
		// A call with no names takes the else branch and returns null instead of clearing the
		// fields.
		if(this.queryParam != null && fields.length > 0) {
			this.queryParam.fields(Arrays.asList(fields));
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Configura uma Lista de fields que devem ser retornados na consulta.
	 * @param fields ex: UserKey.idRef, phone, email, UserKey.idRef.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> fields(List<String> fields) {
		QueryBase<T> result = this;
		// The list is stored by reference, with no copy or view.
		if(this.queryParam != null && fields != null) {
			this.queryParam.fields(fields);
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Cria uma lista de critérios wheres para a consulta.
	 * @param criteria Pode ser uma lista de chave/valor de acordo com o tipo de criteria.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> where(HashMap<String, Object> criteria) {
		QueryBase<T> result = this;
		// A null map also falls to the else branch; a non-null map is stored by reference.
		if(this.queryParam != null && criteria != null) {
			this.queryParam.where(criteria);
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}
	
	/**
	 * Realiza uma busca baseada em um termo indexado na WebService.
	 * @param target Pode ser uma entidade ou propriedades da entidade [target.arg] ou direto Entidade [*.arg].
	 * @param arg Valor que será buscado.
	 * @return Instância da consulta.
	 */
	public QueryBase<T> search(String target, String arg) {
		QueryBase<T> result = this;
		if(this.queryParam != null) {
			// target and arg are set together on the current param, and either may be null.
			this.queryParam.target(target).arg(arg);
		} else {
			AppLogUtil.e(TAG, "A collection deve ser o primeiro parâmetro.");
			result = null;
		}
		return result;
	}

}
