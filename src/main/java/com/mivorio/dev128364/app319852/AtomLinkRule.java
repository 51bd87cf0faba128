package com.mivorio.dev128364.app319852;

final class AtomLinkRule extends com.b.a.a.a {
	final FeedRules rules;
	private String linkValue = "", rel = "", mimeType = "";
	
	AtomLinkRule(FeedRules rules, com.b.a.a.c type, String pattern, String... attributes) {
		super(type, pattern, attributes);
		this.rules = rules;
	}
	
	/**
	 * Index 0 sets rel and 1 the type; index 2 tests whatever those last held, so they must arrive
	 * first.
	 */
	@Override public final void a(int which, String value, Object object) {
		FeedEntry entry = (FeedEntry)object;
		switch(which) {
			case 0: {
				rel = value;
				break;
			}
			case 1: {
				mimeType = value;
				break;
			}
			case 2: {
				linkValue = value;
				//Only HTML links (or links without a type) are taken as the entry link
				if (mimeType == null || mimeType.equals("text/html"))
				{
					//rel must be self or alternate, or not set at all
					if (rel == null || rel.equals("self") || rel.equals("alternate"))
					{
						entry.setField("link", value);
					}
				}

				// An image enclosure sets both media link and thumb.
				if (mimeType != null && mimeType.indexOf("image") != -1 && rel != null && rel.equals("enclosure"))
				{
					entry.setField("media_link", value);
					entry.setField("thumb", value);
				}
				break;
			}
		}
	}
}
