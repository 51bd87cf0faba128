/*
 * Holds the media content url from index 0. When index 1 brings a type containing "image", that
 * held url becomes the media link, so the url must arrive first.
 */
package com.mivorio.dev128364.app319852;

final class MediaContentLinkRule extends com.b.a.a.a {
	final Rss20Rules feedRules;
	private String mediaLink = "", mediaType = "";
	
	MediaContentLinkRule(Rss20Rules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.feedRules = feedRules;
	}
	
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		switch(which) {
			case 0: {
				mediaLink = value;
				break;
			}
			case 1: {
				mediaType = value;
				if (mediaType != null && (mediaType.indexOf("image") != -1)) {
					entry.setField("media_link", mediaLink);
				}			
				break;
			}
		}
	}
}
