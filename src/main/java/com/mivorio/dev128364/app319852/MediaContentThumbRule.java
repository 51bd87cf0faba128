/*
 * Copies each nested media thumbnail url straight into the entry's thumb, overwriting earlier
 * ones.
 */
package com.mivorio.dev128364.app319852;

final class MediaContentThumbRule extends com.b.a.a.a {
	final FeedRules feedRules;
	
	MediaContentThumbRule(FeedRules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.feedRules = feedRules;
	}
	
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		entry.setField("thumb", value);
	}
}
