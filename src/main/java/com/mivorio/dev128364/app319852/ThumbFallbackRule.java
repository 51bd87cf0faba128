/*
 * Copies each thumbnail url it receives into the entry's thumb, replacing any earlier value.
 */
package com.mivorio.dev128364.app319852;

final class ThumbFallbackRule extends com.b.a.a.a {
	final FeedRules feedRules;
	
	ThumbFallbackRule(FeedRules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.feedRules = feedRules;
	}
	
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		entry.setField("thumb", value);
	}
}
