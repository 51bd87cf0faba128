/*
 * Forwards the first attribute, when it is non-null, as the feed-level xml:base; FeedEntry keeps
 * that base across item resets.
 */
package com.mivorio.dev128364.app319852;

final class FeedXmlBaseRule extends com.b.a.a.a {
	final FeedRules rules;
	
	FeedXmlBaseRule(FeedRules rules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.rules = rules;
	}
	
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		switch(which) {
			case 0: {
				if (value != null) {
					entry.setField("feed_xmlbase", value);
				}			
			} break;
		}
	}
}
