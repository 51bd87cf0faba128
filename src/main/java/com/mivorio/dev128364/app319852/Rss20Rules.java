/*
 * RSS 2.0 format: items live under /rss/channel/item. The mapping ties FeedEntry field names to
 * element paths, and the extra rules add the channel image. The media content link rule is added
 * only when enabled.
 */
package com.mivorio.dev128364.app319852;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Rules extends FeedRules
{
	private boolean mediaContentEnabled = false;
	
	public Rss20Rules(boolean mediaContentEnabled) {
		this.mediaContentEnabled = mediaContentEnabled;
	}
	
	@Override public final String getItemPath()
	{
		return "/rss/channel/item";
	}
	
	/**
	 * Keys match setField names; "ITEM" gives the item element path. A new map is built on each
	 * call.
	 */
	@Override public final Map<String, String> getMapping()
	{
		Map<String, String> cfg = new HashMap<String, String>();
		
		cfg.put("title", "/rss/channel/item/title");
	    cfg.put("link", "/rss/channel/item/link");
	    cfg.put("guid", "/rss/channel/item/guid");
	    cfg.put("description", "/rss/channel/item/description");
	    cfg.put("pubdate", "/rss/channel/item/pubDate");
	    cfg.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		cfg.put("ITEM", "/rss/channel/item");

		return cfg;
	}
	
	@Override public final void addExtraRules(ArrayList<com.b.a.a.b<FeedEntry>> rules)
	{
		FeedParser.addRule(rules, "channel_image", "/rss/channel/image/url");
		
		if (mediaContentEnabled) {
			rules.add(new MediaContentLinkRule(this, com.b.a.a.c.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
		}
	}
}
