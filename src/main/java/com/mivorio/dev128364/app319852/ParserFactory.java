package com.mivorio.dev128364.app319852;

import com.feeds.parser.handlers.FeedHandler;

import java.util.ArrayList;
import java.util.Map;

/**
 * Turns a feed format's rules into a handler: one text rule per mapped field, the entry saver on
 * the item element, and the format's extra, enclosure and (for YouTube) media group rules.
 */
final class ParserFactory
{
	final void addParser(ArrayList<FeedHandler> parsers, FeedRules feedRules, boolean mediaSupport, boolean youTubeFeed, boolean groupThumb)
	{
		ArrayList<com.b.a.a.b<FeedEntry>> rules = new ArrayList<com.b.a.a.b<FeedEntry>>();
		Map<String, String> mapping = feedRules.getMapping();

		for (Map.Entry<String, String> field : mapping.entrySet())
		{
			if (!field.getKey().equals("ITEM"))
			{
				FeedParser.addRule(rules, field.getKey(), field.getValue());
			}
		}
		feedRules.addExtraRules(rules);
		feedRules.addEnclosureRules(rules, groupThumb, mediaSupport);
		if (youTubeFeed)
		{
			feedRules.addGroupRules(rules);
		}
		// EntrySaver does not use its parser.
		rules.add(new EntrySaver(null, com.b.a.a.c.TAG, mapping.get("ITEM")));

		parsers.add(new FeedHandler(rules));
	}
}
