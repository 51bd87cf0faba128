// Stands in for the outside path-rule XML library (com.b.a.a), which no registry serves: the kind
// of event a rule listens to.
package com.b.a.a;

public enum c {
	/** The element's named attributes, at its start. */
	ATTRIBUTE,
	/** The element's text, at its end. */
	TEXT,
	/** The element's start (true) and end (false). */
	TAG
}
