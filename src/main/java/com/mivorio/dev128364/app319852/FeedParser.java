package com.mivorio.dev128364.app319852;

import com.feeds.parser.FeedParseException;
import com.feeds.parser.handlers.FeedHandler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Runs a feed through its handlers in turn, stopping at the first one whose rules fit the document.
 */
final class FeedParser<T>
{
	private FeedHandler[] handlers;

	FeedParser(FeedHandler[] handlers)
	{
		this.handlers = handlers;
	}

	/**
	 * The feed is read whole first so that each handler walks it from the start. A document no
	 * handler fits throws the last handler's error, or one naming that.
	 */
	final void parse(InputStream in, T target) throws FeedParseException, IOException
	{
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1)
		{
			data.write(buffer, 0, n);
		}

		FeedParseException error = null;
		for (FeedHandler handler : handlers)
		{
			try
			{
				if (handler.parse(new ByteArrayInputStream(data.toByteArray()), target))
				{
					return;
				}
			}
			catch (FeedParseException e)
			{
				error = e;
			}
		}
		throw (error != null) ? error : new FeedParseException("No handler fits the feed");
	}

	final void release()
	{
		handlers = new FeedHandler[0];
	}

	/**
	 * Stores the element's text at path in the entry field named by key, which must be a string
	 * literal (FeedEntry compares names by reference).
	 */
	static void addRule(ArrayList<com.b.a.a.b<FeedEntry>> rules, String key, String path)
	{
		rules.add(new TrimmedTextRule(com.b.a.a.c.TEXT, path, new String[0], key));
	}
}
