/*
 * Maps feed columns to element paths for RSS 0.9 feeds, each step written as a bracketed namespace
 * followed by the local name.
 */
package com.mivorio.dev128364.app319852;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RSS 0.9 (RDF) items under /rdf:RDF/item in the RSS 0.9 namespace.
 */
public final class Rss09Rules extends FeedRules
{
	private static final String RSS = "[http://my.netscape.com/rdf/simple/0.9/]";
	
	@Override public final String getItemPath()
	{
		return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/" + RSS + "item";
	}
	
	@Override public final Map<String, String> getMapping()
	{
		Map<String, String> cfg = new HashMap<String, String>();
		
		// These items give only title, link and description, so no date or content path is mapped.
		// ITEM holds the item element's own path.
		cfg.put("title", getItemPath() + "/" + RSS + "title");
		cfg.put("link", getItemPath() + "/" + RSS + "link");
		cfg.put("description", getItemPath() + "/" + RSS + "description");
		cfg.put("ITEM", getItemPath());

		return cfg;
	}
}
