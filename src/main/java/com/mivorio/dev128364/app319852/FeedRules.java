/*
 * Base for a feed format, defined by its item path and a field-to-path mapping. It adds the shared
 * attribute rules for thumbnails, enclosures, media content and Atom links to a rule list. Paths
 * write a namespace URI in brackets before the local element name. Subclasses supply the paths and
 * may add format-specific rules.
 */
package com.mivorio.dev128364.app319852;

import java.util.ArrayList;
import java.util.Map;

abstract class FeedRules
{
	public abstract String getItemPath();
		
	public String getGroupPath() {
		// Media RSS group element directly under each item.
		return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
	}
	
	public abstract Map<String, String> getMapping();
	
	public void addExtraRules(ArrayList<com.b.a.a.b<FeedEntry>> rules) {
		// override in a child class if you need to add extra rules to the set
	}
	
	/**
	 * Several thumbnail sources are registered, and each one writes the same thumb field. Media
	 * content rules are added only when that flag is set, and group thumbnails only when
	 * groupThumb is set.
	 */
	public void addEnclosureRules(ArrayList<com.b.a.a.b<FeedEntry>> rules, boolean groupThumb, boolean mediaContentEnabled) {
		rules.add(new ThumbAttributeRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		// Matches thumbnails whose namespace URI lacks the trailing slash.
		rules.add(new ThumbFallbackRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url"));
		rules.add(new MediaContentThumbRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));

		rules.add(new EnclosureRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/enclosure", "type", "url", "length"));
		
		if (mediaContentEnabled) {
			rules.add(new MediaContentRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
		}
		
		rules.add(new AtomLinkHrefRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
		FeedParser.addRule(rules, "thumb", getItemPath() + "/image/url");
		FeedParser.addRule(rules, "thumb", getItemPath() + "/image");
		
		if (groupThumb) {
			rules.add(new GroupThumbRule(this, com.b.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
		}
	}
	
	/**
	 * Group content is picked by its YouTube format attribute, and group upload dates feed the
	 * updated field.
	 */
	public void addGroupRules(ArrayList<com.b.a.a.b<FeedEntry>> rules) {
		rules.add(new GroupThumbFallbackRule(this, com.b.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));

		rules.add(new MediaGroupRule(this, com.b.a.a.c.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
		FeedParser.addRule(rules, "updated", getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		FeedParser.addRule(rules, "description", getGroupPath() + "/[http://search.yahoo.com/mrss/]description");
	}
}
