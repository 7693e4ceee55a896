/*
 * Shape of a count answer; count is a primitive long, so it reads 0 when the field is absent.
 */
package br.com.torrario.android.datasource.model;

/**
 * Answer of a count query: {"count": n}.
 */
public class Count extends Entity<Object> {

	private long count;

	public long getCount() {
		return count;
	}

	public void setCount(long count) {
		this.count = count;
	}
}
