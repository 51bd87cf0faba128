// Stands in for the outside path-rule XML library's parse error (com.feeds.parser), which no
// registry serves: the feed is not well-formed XML, or no handler's rules fit it.
package com.feeds.parser;

public class FeedParseException extends Exception {
	public FeedParseException(String message, Throwable cause) {
		super(message, cause);
	}

	public FeedParseException(String message) {
		super(message);
	}
}
