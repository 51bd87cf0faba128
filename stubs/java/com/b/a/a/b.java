// Stands in for the outside path-rule XML library (com.b.a.a), which no registry serves: a rule
// is an event type, a path of "/"-separated steps ("name" or "[namespace-uri]name") from the
// document root, and the attribute names it reads (also "name" or "[namespace-uri]name").
package com.b.a.a;

public abstract class b<T> {
	final c type;
	final String path;
	final String[] attributes;

	protected b(c type, String path, String... attributes) {
		this.type = type;
		this.path = path;
		this.attributes = attributes == null ? new String[0] : attributes;
	}

	public final c getType() {
		return type;
	}

	public final String getPath() {
		return path;
	}

	public final String[] getAttributes() {
		return attributes;
	}

	/** ATTRIBUTE: called once per named attribute, in the order named; value is null when absent. */
	public void a(int which, String value, Object object) {
	}

	/** TEXT: the element's text, its children's included. */
	public void a(String text, Object object) {
	}

	/** TAG: true at the element's start, false at its end. */
	public void a(boolean start, Object object) {
	}
}
