package com.mivorio.dev128364.app319852;

final class EnclosureRule extends com.b.a.a.a {
	final FeedRules feedRules;
	private String linkType = "", enclosureUrl = "";
	
	EnclosureRule(FeedRules feedRules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.feedRules = feedRules;
	}
	
	/**
	 * Type (index 0) must arrive before url (index 1); only image types set thumb, and index 2 is
	 * ignored.
	 */
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		
		switch(which) {
			case 0: {
				//First attribute of enclosure is its type, so save that to a var
				linkType = value;
				break;
			}
			case 1: {
				//Second attribute is the URL
				enclosureUrl = value;
				
				// Matches "image" anywhere in the type, e.g. "image/jpeg".
				if (linkType != null && (linkType.indexOf("image") != -1)) {
					entry.setField("thumb", enclosureUrl);
				}
				break;
			}
		}
	}
}
