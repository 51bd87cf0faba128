/*
 * Stores element text under the configured field name after stripping leading whitespace only;
 * trailing whitespace is kept.
 */
package com.mivorio.dev128364.app319852;

final class TrimmedTextRule extends com.b.a.a.a {
	final String key;
	
	TrimmedTextRule(com.b.a.a.c type, String pattern, String[] attributes, String key) {
		super(type, pattern, attributes);
		this.key = key;
	}
	
	@Override public final void a(String text, Object object) {
		FeedEntry entry = (FeedEntry)object;
		entry.setField(key, text.replaceAll("^\\s+", ""));
	}
}
