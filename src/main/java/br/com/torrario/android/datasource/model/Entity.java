/*
 * Stores a reference's target collection in $ref and its id in $rid; both get_id and get$id read
 * $rid, and isRef is true exactly when $ref is set.
 */
package br.com.torrario.android.datasource.model;

/**
 * Base of the documents of a collection. A reference to another document comes as
 * {"$ref":"collection","$id":"id"}; such an entity holds nothing else until it is read in full.
 * Subclasses declare their own _id.
 */
public class Entity<T> {

	private String $ref;
	private String $rid;
	private Boolean $parcial;

	public String get_id() {
		return $rid;
	}

	public String get$ref() {
		return $ref;
	}

	public void set$ref(String $ref) {
		this.$ref = $ref;
	}

	public String get$id() {
		return $rid;
	}

	public void set$id(String $id) {
		this.$rid = $id;
	}

	public boolean isRef() {
		return $ref != null;
	}

	/**
	 * Marks a parsed entity that is only a reference as partial.
	 */
	public void scanVirtualRefs() {
		// The flag is recomputed from $ref on every call, so an entity whose $ref is later cleared
		// is marked false on the next scan.
		$parcial = isRef();
	}
}
