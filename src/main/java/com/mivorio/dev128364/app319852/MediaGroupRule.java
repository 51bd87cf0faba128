/*
 * Holds the group content url and, when the format attribute that follows equals "5", stores it as
 * the media link. Other formats are ignored.
 */
package com.mivorio.dev128364.app319852;

final class MediaGroupRule extends com.b.a.a.a {
	final FeedRules feedRules;
	private String mediaUrl = "", mediaFormat = "";
	
	MediaGroupRule(FeedRules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.feedRules = feedRules;
	}
	
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		switch(which) {
			case 0: {
				mediaUrl = value;
		    	
				break;
			}
			case 1: {
				mediaFormat = value;
				if (mediaFormat != null && mediaFormat.equals("5")) {
					entry.setField("media_link", mediaUrl);
				}
				break;
			}
		}
	}
}
