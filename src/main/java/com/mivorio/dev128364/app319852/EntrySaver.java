/*
 * Writes one provider row per feed item from the FeedEntry that the other rules have filled. Empty
 * fields get fallbacks: description and content from encoded, the date from updated, and the thumb
 * from mediaLink, embedded HTML images or the channel image. The HTML summary is reduced to plain
 * text. When image fetching is on, the thumbnail is downloaded, downsampled and written as a JPEG
 * through the new row's URI. The same entry object is reset at each item start and reused.
 */
package com.mivorio.dev128364.app319852;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

final class EntrySaver extends com.b.a.a.a {
	final FeedParser parser;
	
	EntrySaver(FeedParser parser, com.b.a.a.c type, String path, String... attributes) {
		super(type, path, attributes);
		this.parser = parser;
	}
	
	@Override public final void a(boolean start, Object object) {
		FeedEntry entry = (FeedEntry)object;
		
		// An item's start only clears the entry; otherwise a row is written only while entry.valid is
		// set.
		if (start) {
			entry.reset();
		} else if (entry.valid) {
			ContentValues cv = new ContentValues();
			
			// Either empty description or empty content falls back to content:encoded, so items
			// that carry only encoded HTML still fill both columns.
			if (((entry.description == null) || (entry.description.equals(""))) && (entry.encoded != null && !entry.encoded.equals(""))) entry.description = entry.encoded;
			if (((entry.content == null) || (entry.content.equals(""))) && (entry.encoded != null && !entry.encoded.equals(""))) entry.content = entry.encoded;
			// reset() seeds pubDate with fetchedDate, so equality means no pubdate was parsed. The
			// updated date then stands in; if that is empty too, the row is still stored with the
			// fetch time but flagged as undated.
			if (entry.pubDate.equals(entry.fetchedDate)) {
				if ((entry.updated == null) || (entry.updated.equals(""))) {
					entry.hasDate = false;
				} else {
					entry.pubDate = entry.updated;
					entry.hasDate = true;
				}
			}
			else {
				entry.hasDate = true;
			}
			
			// Thumbnail fallbacks run in order: explicit thumb, then mediaLink, then the first img
			// src in description, content or encoded, and last the channel image.
			if (entry.fetchImages && ((entry.thumb == null) || (entry.thumb.equals(""))))
				entry.thumb = entry.mediaLink;
						
			if(entry.fetchImages && ((entry.thumb == null) || (entry.thumb.equals("")))) {
				//Still no image thumbnail. See if we have a thumbnail embedded in HTML
				if (!entry.hasThumbInHtml(entry.description) && !entry.hasThumbInHtml(entry.content) && !entry.hasThumbInHtml(entry.encoded))
					entry.thumb = entry.channelImage;
			}
										
			// A /192x/ URL leaves thumb as it is, but mediaLink receives the /736x/ form and a
			// non-empty title gets "..." appended.
			if (entry.upscaleThumb && entry.thumb.contains("/192x/")) {
				String newThumb = entry.thumb.replace("/192x/", "/736x/");
				if (newThumb != null && !newThumb.equals("")) {
					entry.mediaLink = newThumb;
					if (entry.title != null && !entry.title.equals("")) {
						entry.title = entry.title + "...";
					}
				}
			}
	
			cv.put("title", entry.title);
			cv.put("guid", entry.guid);
			cv.put("link", entry.link);
			cv.put("media_link", entry.mediaLink);
			cv.put("description", entry.description);
			cv.put("content", entry.content);
			cv.put("channel_id", entry.channelId);
			cv.put("pubdate", entry.pubDate);
			cv.put("updated", entry.updated);
			cv.put("thumb", entry.thumb);
			
			//Create a summary. This is either the description or contents field, depending on which is present. The HTML entities need to be decoded and any tags need to be removed.
			
			String summaryField = entry.description;
			if (summaryField == null || summaryField.equals("")) {
				summaryField = entry.content;
			}
			
			// Jsoup decodes entities and drops tags; body().text() gives the visible text, which
			// is capped at 300 characters.
			Document doc = Jsoup.parse(summaryField);
			if (doc == null)
				doc = Jsoup.parseBodyFragment(summaryField);
			if (doc != null)
				summaryField = doc.body().text();
			if (summaryField.length() > 300)
				summaryField = summaryField.substring(0, 300);
	
			cv.put("summary", summaryField);
			cv.put("has_date", entry.hasDate);
						
			cv.put("last_update", entry.fetchedDate);
			
			Bitmap thumbImage = null;
			if (entry.fetchImages && ((entry.thumb != null) && !(entry.thumb.equals("")))) {
				try {
					InputStream inputStream = (InputStream)new URL(entry.thumb).getContent();
					BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 4096);
					//Read in the image's dimensions
					BitmapFactory.Options sizeOptions = new BitmapFactory.Options();
					sizeOptions.inJustDecodeBounds = true;
					// This pass reads only the bounds and consumes the stream, so the URL is
					// fetched a second time below for the real decode.
					BitmapFactory.decodeStream(new SkipFullyInputStream(bufferedInputStream), null, sizeOptions);
					//If the dimensions are other than default, calculate how much to sample down, if at all
					if (sizeOptions.outWidth != -1 && sizeOptions.outHeight != -1)
					{
						// Sample by the side that lies farther from 100px (the height on a tie)
						int sampleDimension = Math.abs(sizeOptions.outHeight - 100) < Math.abs(sizeOptions.outWidth - 100) ? sizeOptions.outWidth : sizeOptions.outHeight;
						
						int totalPixels = sizeOptions.outWidth * sizeOptions.outHeight;
						if (totalPixels > 40000) {
							// Example: for 800x600, the width is 700 from 100 and the height 500,
							// so sampleDimension is 800. That is 480000 pixels; 800/100 = 8 and
							// log2 8 = 3, giving inSampleSize 8 and a 100x75 decode.
							sizeOptions.inSampleSize = (int)Math.pow(2, Math.floor(Math.log(sampleDimension / 100) / Math.log(2)));
						}
						sizeOptions.inJustDecodeBounds = false;
					} 
					else
					{
						// When the bounds are unknown, null options decode at full size.
						sizeOptions = null;
					}
					
					bufferedInputStream.close();
					if (inputStream != null)
					{
						inputStream.close();
					}
						
					inputStream = (InputStream)new URL(entry.thumb).getContent();
					bufferedInputStream = new BufferedInputStream(inputStream, 4096);
					thumbImage = BitmapFactory.decodeStream(new SkipFullyInputStream(bufferedInputStream), null, sizeOptions);
					
					// A failed decode or any download error blanks the thumb column.
					if (thumbImage == null) cv.put("thumb", "");
					
					bufferedInputStream.close();
					if (inputStream != null)
					{
						inputStream.close();
					}
				}
				catch(Exception ex) {
					cv.put("thumb", "");
				}
			}
			
			// Insert the row
			Uri uri = entry.resolver.insert(FeedData.CONTENT_URI, cv);
			
			// The JPEG at quality 50 is written through the inserted row's URI; any error there
			// leaves the row without image data.
			if (thumbImage != null) {
				try {
					OutputStream out = entry.resolver.openOutputStream(uri, "w");
					try {
						thumbImage.compress(Bitmap.CompressFormat.JPEG, 50, out);
			            
			            out.flush();
					} finally {
			            out.close();
					}
				}
				catch (Exception e) {}
			}
	
		}
	}
}
