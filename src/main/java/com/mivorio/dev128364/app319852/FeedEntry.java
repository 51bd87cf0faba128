/*
 * Mutable record of one feed item, reused for every item of a feed. Rules push raw values in
 * through setField, which resolves relative URLs against xml:base, joins repeated text and
 * normalizes dates. reset() clears the per-item fields between items. Channel id, fetch time, feed
 * base URL, channel image and the image flags persist across items. hasThumbInHtml fills thumb
 * from embedded HTML as a side effect.
 */
package com.mivorio.dev128364.app319852;

import android.content.ContentResolver;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

	public final class FeedEntry
	{
		String title, guid, link, description, content, pubDate, updated, thumb, encoded, mediaLink, channelImage;
		boolean valid, hasDate, fetchImages, upscaleThumb = false;
		private String baseUrl, feedBaseUrl;
		long channelId;
		ContentResolver resolver;
		String fetchedDate;
		
		FeedEntry(ContentResolver resolver, long channelId, boolean fetchImages, boolean upscaleThumbs) {
			this.fetchImages = fetchImages;
			this.resolver = resolver;
			this.channelId = channelId;
			this.upscaleThumb = upscaleThumbs;
			// fetchedDate must be set before reset(), which copies it into pubDate as the no-date
			// marker.
			fetchedDate = DateParser.now();
			reset();
			feedBaseUrl = "";
			channelImage = "";
		}
		
		public final void reset() {

			title = "";
			guid = "";
			link = "";
			mediaLink = "";
			thumb = "";
			description = "";
			content = "";
			pubDate = fetchedDate;
			updated = "";
			encoded = "";
			baseUrl = "";
			valid = true;
			hasDate = false;
		}
		
		/**
		 * Names are compared with ==, so only interned strings such as literals match; unknown
		 * names are ignored.
		 */
		public final void setField(String name, String content) {
			if (name == "title") {
				title = content;
			} else if (name == "guid") {
				guid = content;
			} else if (name == "link") {
	    		if(content.startsWith("/"))
	    			content = content.substring(1);

	    		// See if it has a scheme such as http:// or https://

	    		if(content != null) {
	    			if(!baseUrl.equals("") && content.indexOf("://") == -1) {
	    				link = baseUrl+'/'+content;
	    			} else {
	    				link = content;
	    			}
	    		}
		   		link = link.replaceAll("\0", "");
	    		link = link.trim();
		    } else if (name == "media_link") {
	    		if(content.startsWith("/"))
	    			content = content.substring(1);

	    		// See if it has a scheme such as http:// or https://

	    		if(content != null) {
	    			if(!baseUrl.equals("") && content.indexOf("://") == -1) {
	    				mediaLink = baseUrl+'/'+content;
	    			} else {
	    				mediaLink = content;
	    			}
	    		}
		   		mediaLink = mediaLink.replaceAll("\0", "");

		    } else if (name == "description") {
				// Repeated description or content values are joined with one space instead of
				// replacing each other.
				if (!description.equals("")) {
					description = description + " ";
				}
				
				description = description + content;
			} else if (name == "content") {
				if (!this.content.equals("")) {
					this.content = this.content + " ";
				}
				
				this.content = this.content + content;
			} else if (name == "pubdate") {
				// Dates are normalized through DateParser, and either one marks the item as dated.
				hasDate = true;
				pubDate = DateParser.format(DateParser.parse(content));
			} else if (name == "updated") {
				hasDate = true;
				updated = DateParser.format(DateParser.parse(content));
			} else if (name == "thumb") {
				thumb = content;
			} else if (name == "encoded") {
				encoded = content;
			} else if (name == "xmlbase") {
	    		if(content.startsWith("/"))
	    			content = content.substring(1);

	    		if(content.endsWith("/"))
	    			content = content.substring(0, content.length()-1);


	            if ( baseUrl.equals("") )
	            {
	                if(!feedBaseUrl.equals("")) {
	                	baseUrl = feedBaseUrl + '/' + content;
	                } else {
	    				baseUrl = content;
	                }
	            }
	            else
	            	baseUrl = baseUrl + '/' + content;
			} else if (name == "feed_xmlbase") {
				
				//A base that ends in a file name such as index.html is cut back to its directory
	    		int lastSlash = content.lastIndexOf("/");

	    		// E.g. "x/y/index.html" becomes "x/y"; a value with no slash, or whose last slash ends
	    		// the scheme's "//" as in "http://example.com", is kept.
	    		if(lastSlash != -1 && !content.startsWith("//", lastSlash - 1) && content.indexOf(".", lastSlash) != -1) {
	    			content = content.substring(0, lastSlash);
	    		}
	    		
	    		if (content.endsWith("/"))
	    		{
	    			content = content.substring(0, content.length() - 1);
	    		}
	    		
	    		feedBaseUrl = content;
			} else if (name == "channel_image") {
				channelImage = content;
			}
		}
		
		/**
		 * Acts only while thumb is empty: takes the src of the first img and returns true only if
		 * that src is non-empty.
		 */
		final boolean hasThumbInHtml(String html) {
			if (thumb == null || thumb.equals(""))
			{
				Document doc = Jsoup.parse(html);
				if (doc == null) doc = Jsoup.parseBodyFragment(html);
				if (doc != null){
					final Element thumbElement = doc.select("img").first();
					if (thumbElement != null)
					{
						thumb = thumbElement.attr("src");
					}
				}
				if (thumb != null && !thumb.equals(""))
				{
					return true;
				}
			}
			return false;
		}
	}
