/*
 * Stub: small replacement for ksoap2-android's PropertyInfo (not on Maven Central): name, value
 * and type of one SOAP request parameter.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

	public static final Class<?> STRING_CLASS = String.class;

	private String name;
	private Object value;
	/**
	 * Null until setType; in ksoap2 a property's type starts as PropertyInfo.OBJECT_CLASS.
	 */
	private Object type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setType(Object type) {
		this.type = type;
	}
}
