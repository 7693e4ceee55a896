/*
 * Stub: small replacement for ksoap2-android's SoapPrimitive (not on Maven Central): a simple
 * value from a SOAP reply; toString gives the value's text.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

	private final String namespace;
	private final String name;
	private final String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
