// Stands in for the outside path-rule XML library (com.b.a.a), which no registry serves: the base
// the app's rules extend, overriding the callbacks of the event type they were made with.
package com.b.a.a;

@SuppressWarnings("rawtypes")
public abstract class a extends b {
	protected a(c type, String path, String... attributes) {
		super(type, path, attributes);
	}
}
