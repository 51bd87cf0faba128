/*
 * Supplies the path rules a FeedParser uses for Atom feeds. Each path step carries the Atom
 * namespace in brackets. getMapping ties each item field to a path below the entry, and
 * addExtraRules adds the feed logo, the feed-level and entry-level xml:base rules, and the link
 * rule.
 */
package com.mivorio.dev128364.app319852;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom entries under /feed/entry, with links resolved against the feed's and the entry's
 * xml:base.
 */
public final class AtomRules extends FeedRules
{
	private static final String ATOM = "[http://www.w3.org/2005/Atom]";
	private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";
	
	@Override public final String getItemPath()
	{
		// Gives /[ns]feed/[ns]entry; every path in getMapping and two of the extra rules start
		// with it, so a change here moves them all.
		return "/" + ATOM + "feed/" + ATOM + "entry";
	}
	
	@Override public final Map<String, String> getMapping()
	{
		Map<String, String> cfg = new HashMap<String, String>();
		
		cfg.put("title", getItemPath() + "/" + ATOM + "title");
		cfg.put("guid", getItemPath() + "/" + ATOM + "id");
		cfg.put("description", getItemPath() + "/" + ATOM + "summary");
		cfg.put("content", getItemPath() + "/" + ATOM + "content");
		cfg.put("pubdate", getItemPath() + "/" + ATOM + "published");
		cfg.put("updated", getItemPath() + "/" + ATOM + "updated");
		// ITEM maps to the entry element itself rather than to a child of it.
		cfg.put("ITEM", getItemPath());

		return cfg;
	}
	
	@Override public final void addExtraRules(ArrayList<com.b.a.a.b<FeedEntry>> rules)
	{
		FeedParser.addRule(rules, "channel_image", "/" + ATOM + "feed/" + ATOM + "logo");
		rules.add(new FeedXmlBaseRule(this, com.b.a.a.c.ATTRIBUTE, "/" + ATOM + "feed", XML_BASE));
		rules.add(new XmlBaseRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath(), XML_BASE));
		// Attributes are passed as rel, type, href, the order AtomLinkRule reads them in.
		rules.add(new AtomLinkRule(this, com.b.a.a.c.ATTRIBUTE, getItemPath() + "/" + ATOM + "link", "rel", "type", "href"));
	}
}
