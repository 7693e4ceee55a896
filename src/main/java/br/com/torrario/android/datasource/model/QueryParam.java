/*
 * Mutable parameters for one query against a collection. Fluent setters return this, so a builder
 * can chain them, and getters let the task that runs the query read them back. Nothing is checked
 * or copied: each value is stored as passed. Fields left unset stay null, or keep their defaults.
 */
package br.com.torrario.android.datasource.model;

import java.util.HashMap;
import java.util.List;

public class QueryParam {
	
	/**
	 * limit and skip default to 0 when never set. What 0 means is decided by the code that reads
	 * them.
	 */
	private int limit;
	private int skip;
	/**
	 * deep starts at 0 and count at false, so a count query must turn count on explicitly.
	 */
	private int deep = 0;
	private boolean count = false;
	private String id;
	private String reference;
	/**
	 * The fields and sort lists are kept by reference, so later changes to the caller's list show
	 * up here.
	 */
	private List<String> fields;
	private List<String> sort;
	/**
	 * Criteria map used as-is. A null map means no criteria were set.
	 */
	private HashMap<String, Object> where;
	private String collection;
	private String target;
	private String arg;
	
	public String getId() {
		return id;
	}

	public int getLimit() {
		return limit;
	}

	public int getSkip() {
		return skip;
	}

	public int getDeep() {
		return deep;
	}

	public boolean isCount() {
		return count;
	}

	public List<String> getSort() {
		return sort;
	}

	public String getReference() {
		return reference;
	}

	public List<String> getFields() {
		return fields;
	}

	public HashMap<String, Object> getWhere() {
		return where;
	}

	public String getCollection() {
		return collection;
	}

	public String getTarget() {
		return target;
	}

	public String getArg() {
		return arg;
	}

	public QueryParam id(String id) {
		this.id = id;
		return this;
	}
	
	public QueryParam limit(int limit) {
		this.limit = limit;
		return this;
	}
	
	public QueryParam skip(int skip) {
		this.skip = skip;
		return this;
	}
	
	public QueryParam deep(int deep) {
		this.deep = deep;
		return this;
	}
	
	public QueryParam count(boolean count) {
		this.count = count;
		return this;
	}
	
	public QueryParam sort(List<String> sort) {
		this.sort = sort;
		return this;
	}
	
	public QueryParam reference(String reference) {
		this.reference = reference;
		return this;
	}
	
	public QueryParam fields(List<String> fields) {
		this.fields = fields;
		return this;
	}
	
	public QueryParam where(HashMap<String, Object> where) {
		this.where = where;
		return this;
	}
	
	public QueryParam collection(String collection) {
		this.collection = collection;
		return this;
	}
	
	public QueryParam target(String target) {
		this.target = target;
		return this;
	}
	
	public QueryParam arg(String arg) {
		this.arg = arg;
		return this;
	}
	
}
