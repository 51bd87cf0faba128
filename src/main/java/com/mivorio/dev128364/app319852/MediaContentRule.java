/*
 * Holds the media content url and, on an image type, sets media_link. It sets thumb only when
 * thumb is exactly empty, so explicit thumbnails keep priority.
 */
package com.mivorio.dev128364.app319852;

final class MediaContentRule extends com.b.a.a.a {
	final FeedRules feedRules;
	private String mediaUrl = "", mediaType = "";
	
	MediaContentRule(FeedRules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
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
				mediaType = value;
				if (mediaType != null && (mediaType.indexOf("image") != -1)) {
					if ("".equals(entry.thumb)) {
						entry.setField("thumb", mediaUrl);
					}
					entry.setField("media_link", mediaUrl);
				}			
				break;
			}
		}
	}
}
