/*
 * Turns Atom link attributes into entry fields: the type and rel values are held until the href
 * arrives. An image-typed link with rel enclosure becomes media_link and thumb. An HTML or untyped
 * link that is self, alternate or has no rel becomes the entry link.
 */
package com.mivorio.dev128364.app319852;

final class AtomLinkHrefRule extends com.b.a.a.a {
	final FeedRules feedRules;
	private String linkType = "", linkRel = "", linkHref = "";
	
	AtomLinkHrefRule(FeedRules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.feedRules = feedRules;
	}
	
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		switch(which) {
			case 0: {
				linkType = value;
				break;
			}
			case 1: {
				linkRel = value;
				break;
			}
			case 2: {
				linkHref = value;

				if (linkType != null && (linkType.indexOf("image") != -1) && linkRel != null && linkRel.equals("enclosure")) {
					entry.setField("media_link", linkHref);
					entry.setField("thumb", linkHref);
				}
				
				// Image types never equal text/html, so one href sets either the media fields or
				// the link, not both.
				if (linkType == null || linkType.equals("text/html")) {
					if (linkRel == null || linkRel.equals("self") || linkRel.equals("alternate")) {
						entry.setField("link", value);
					}
				}
				break;
			}
		}
	}
}
