/*
 * Maps feed columns to element paths for RSS 1.0 feeds, each step written as a bracketed namespace
 * followed by the local name.
 */
package com.mivorio.dev128364.app319852;

import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RSS 1.0 (RDF) items under /rdf:RDF/item in the RSS 1.0 namespace.
 */
public final class Rss10Rules extends FeedRules
{
	private static final String RSS = "[http://purl.org/rss/1.0/]";
	
	@Override public final String getItemPath()
	{
		return "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF/" + RSS + "item";
	}
	
	@Override public final Map<String, String> getMapping()
	{
		Map<String, String> cfg = new HashMap<String, String>();
		
		cfg.put("title", getItemPath() + "/" + RSS + "title");
		cfg.put("link", getItemPath() + "/" + RSS + "link");
		cfg.put("description", getItemPath() + "/" + RSS + "description");
		// The date and the full content sit in the Dublin Core and content module namespaces
		// rather than the RSS 1.0 one, so these paths name their own namespace.
		cfg.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
		cfg.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
		cfg.put("ITEM", getItemPath());

		return cfg;
	}
}
