package com.mivorio.dev128364.app319852;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.feeds.parser.FeedParseException;
import com.feeds.parser.handlers.FeedHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;

/**
 * Downloads the RSS/Atom feed given by the intent's URL extra and stores its items
 * through a FeedEntry. Errors are posted to the UI thread.
 */
public class RssService extends IntentService 
{
	// Parser for the feed currently being processed.
	private static FeedParser<FeedEntry> parserCache = null;

	/**
	 * Static and shared by all instances. It goes up when a feed starts and down when it ends, and
	 * FEED_PROCESSED is broadcast only when it is back to 0.
	 */
	private static int serviceCount = 0;

	private long channelId = -1;

	private String feedUrl = "";

	// The UI handler (the thread with a message queue in the UI thread)
	private Handler uiHandler = null;

	// This holds the Feed Writer which stores the data in the database
	private FeedEntry feedWriter = null;

	private ParserFactory parserFactory = new ParserFactory();

	public RssService() 
	{
		super("RssService");
	}

	/**
	 * The message is dropped if the UI handler was never created.
	 */
	private void postMessage(String message) 
	{
		if (uiHandler != null) 
		{
			// post a runnable out to the ui handler queue.
			uiHandler.post(new ToastRunnable(message, this));
		}
	}

	/**
	 * Service.onCreate runs on the main thread, so the Handler created here posts to the UI
	 * thread.
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
		// create ui Handler
		uiHandler = new Handler();
	}
	
	/**
	 * Releases a parser left over from an unfinished refresh. onHandleIntent clears the reference
	 * after each feed.
	 */
	@Override
	public void onDestroy()
	{
		if (parserCache != null) 
		{
			parserCache.release();
			parserCache = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{
		Bundle bundle = intent.getExtras();

		// Reset so that an intent without extras does not reuse the previous URL. Without a bundle
		// nothing else happens.
		feedUrl = "";

		if (bundle != null)
		{
			// A missing extra gives 0.
			channelId = bundle.getLong("CHANNEL_ID");

			// Empty when the extra is absent, which the request below reports as an invalid URL.
			feedUrl = bundle.getString("URL", "");
			
			boolean bMediaSupport = bundle.getBoolean("MEDIA_SUPPORT");
			
			boolean bFlickrActivity = bundle.getBoolean("FLICKR_ACTIVITY", false);
			
			boolean bYouTubeFeed = bundle.getBoolean("YOU_TUBE_FEED", false);
			
			// YouTube feeds are processed without media support
			if(bYouTubeFeed)
			{
				bMediaSupport = false;
			}
		
			// notify the GUI that the feed is starting
			Intent outIntent = new Intent();
			outIntent.setAction("com.mivorio.dev128364.app319852.intent.action.FEED_STARTING");
			outIntent.addCategory(Intent.CATEGORY_DEFAULT);
			// URL of the feed being processed
			outIntent.putExtra("URL", feedUrl);
			// to specify whether the feed is starting or just finished
			outIntent.putExtra("STARTING", true);
			sendBroadcast(outIntent);

			// Keep track of how many feeds are being processed so we can send a message when all feeds have completed
			serviceCount++;

			// Taken before the download. The delete further down removes the channel's rows whose
			// last_update string sorts before this value, so the date format must sort in time
			// order.
			String strDateBeforeRefresh = DateParser.getCurrentDate();
			
			String strChannelID = String.valueOf(channelId);
			
			// store the last refresh date in shared preferences
			SharedPreferences prefs 
				= getSharedPreferences("com.mivorio.dev128364.app319852.RssRefreshDates", Context.MODE_PRIVATE);
			if (null != prefs)
			{
				SharedPreferences.Editor edit = prefs.edit();
				if (null != edit)
				{
					// Stored under the channel id as a string; commit writes synchronously.
					edit.putString(strChannelID, strDateBeforeRefresh);
					edit.commit();
				}
			}
			
			// Set once the feed was read and parsed; only then are items missing from it removed.
			boolean bRefreshed = false;

			// The flickr stream is parsed with the RSS parser only.
			if(!bFlickrActivity)
			{
				boolean bPinterest 
					= ((feedUrl != null) 
							&& !feedUrl.equals("") 
							&& (feedUrl.contains("www.pinterest.com")));
				
				boolean bFeedPictures = bMediaSupport || bYouTubeFeed; 

        		feedWriter = new FeedEntry(getContentResolver(), channelId, bFeedPictures, bPinterest);
        		
        		// The user agent is set both as a system property and as the request parameter
        		// below.
        		System.setProperty("httpclient.useragent", "Mozilla/5.0 (com.mivorio.dev128364.app319852)");
        		HttpClient httpClient = new DefaultHttpClient();
	    		HttpParams httpParams = httpClient.getParams();
		
                try 
                {
                	HttpGet method = new HttpGet(feedUrl);
                	// Socket read timeout of 10000 ms, i.e. 10 s. No connect timeout is set here.
                	httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
                	httpParams.setParameter(CoreProtocolPNames.USER_AGENT, "Mozilla/5.0 (com.mivorio.dev128364.app319852)");
                	// A redirect response is followed, and the body of the page it leads to is read.
                	HttpClientParams.setRedirecting(httpParams, true);
                	
                	HttpResponse response = httpClient.execute(method);
                	InputStream instream = response.getEntity().getContent();
				
                	Header contentEncoding = response.getFirstHeader("Content-Encoding");
                	// The body is decompressed only when the server declares gzip.
                	if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
                	{
                		instream = new GZIPInputStream(instream);
                	}

                	PushbackInputStream pushbackInput = null;
                	try 
                	{
                		ArrayList<FeedHandler> parserList = new ArrayList<FeedHandler>();
                		
                		FeedInputStream feedInput = new FeedInputStream(instream);
                		// The pushback capacity equals the peek buffer size, so everything peeked
                		// can be pushed back.
                		pushbackInput = new PushbackInputStream(feedInput, 1024);
                		byte[] peekBuffer = new byte[1024];
                		int nBytesRead;

                		// One read may return fewer than 1024 bytes, or -1 at end of stream. Only
                		// the bytes actually read are pushed back.
                		nBytesRead = pushbackInput.read(peekBuffer);
				    
                		// Detect the feed format from the start of the data
                		String firstBit = new String(peekBuffer);
                		boolean bRdf = firstBit.contains("<rdf:RDF");
                		boolean bAtom	= firstBit.contains("<feed");
                		boolean bRss	= firstBit.contains("<rss");

                		if (nBytesRead > 0)
                		{
                			pushbackInput.unread(peekBuffer, 0, nBytesRead);
                		}
                		
                		// If no root marker is found, both the RSS and Atom handlers are tried.
                		if (!bRdf && !bAtom && !bRss)
                		{
                			bRss	= true;
                			bAtom	= true;
                		}
                		
                		if (bRdf)
                		{
                			parserFactory.addParser(parserList, new Rss10Rules(), bMediaSupport, bYouTubeFeed, true);
                			parserFactory.addParser(parserList, new Rss09Rules(), bMediaSupport, bYouTubeFeed, true);
                		}
                		if (bRss)
                			parserFactory.addParser(parserList, new Rss20Rules(bMediaSupport), bMediaSupport, bYouTubeFeed, true); 
                		if (bAtom)
                			parserFactory.addParser(parserList, new AtomRules(), bMediaSupport, bYouTubeFeed, true);
                		
                		FeedHandler[] handlers = 
                			parserList.toArray(new FeedHandler[parserList.size()]);
                		
                		// swap these before parsing starts.
                		parserCache = new FeedParser<FeedEntry>(handlers);
                		parserCache.parse(pushbackInput, feedWriter);
                		bRefreshed = true;
                	}
                	catch(FeedParseException pe)
                	{
                		postMessage(getString(R.string.error_parsing_xml));
                	}
                	catch(Exception e)
                	{
                		// other failures while parsing are ignored
                	}
                	finally 
                	{
                		if (pushbackInput != null) pushbackInput.close();
                		instream.close();
                	}
                } 
                catch (UnknownHostException ex) 
                {
                	postMessage(getString(R.string.unable_to_resolve_host));
                } 
                catch (IOException ex) 
                {
                	postMessage(ex.getMessage());
                } 
                catch (IllegalArgumentException ex) 
                {
                	postMessage(ex.getMessage());
                }
                catch (IllegalStateException ex) 
                {
                	postMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
                httpClient.getConnectionManager().shutdown();
			}
			else // flickr mode
			{
        		// Flickr mode always stores pictures and never uses the Pinterest handling, and
        		// skips format detection.
        		feedWriter = new FeedEntry(getContentResolver(), channelId, true, false);
        		
        		// A different agent string from the one above, and no USER_AGENT parameter is set
        		// on the request.
        		System.setProperty("httpclient.useragent", "com.mivorio.dev128364.app319852");
        		HttpClient httpClient = new DefaultHttpClient();
	    		HttpParams httpParams = httpClient.getParams();
		
                try 
                {
                	HttpGet method = new HttpGet(feedUrl);
                	httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, new Integer(10000));
                	HttpClientParams.setRedirecting(httpParams, true);
                	
                	HttpResponse response = httpClient.execute(method);
                	InputStream instream = response.getEntity().getContent();
				
                	Header contentEncoding = response.getFirstHeader("Content-Encoding");
                	if (contentEncoding != null && contentEncoding.getValue().equalsIgnoreCase("gzip")) 
                	{
                		instream = new GZIPInputStream(instream);
                	}

                	PushbackInputStream pushbackInput = null;
                	try 
                	{
                        pushbackInput = new PushbackInputStream(instream, 1024);
                        
                        // Only the RSS parser is used for Flickr feeds
                		ArrayList<FeedHandler> parserList = new ArrayList<FeedHandler>();
                		
                		parserFactory.addParser(parserList, new Rss20Rules(true), true, false, false);
                		
                		FeedHandler[] handlers = parserList.toArray(new FeedHandler[parserList.size()]);
                		
                		// The previous static parser is replaced without calling release.
                		parserCache = new FeedParser<FeedEntry>(handlers);
                										
                		parserCache.parse(pushbackInput, feedWriter);
                		bRefreshed = true;
				    }
				    catch(FeedParseException pe)
				    {
				    	postMessage(getString(R.string.error_parsing_xml));
				    }
				    catch(Exception e)
				    {
				    	// other failures while parsing are ignored
				    }
                    finally 
                    {
                    	if (pushbackInput != null) pushbackInput.close();
                        instream.close();
                    }
                } 
                catch (UnknownHostException ex) 
                {
                	postMessage(getString(R.string.unable_to_resolve_host));
                } 
                catch (IOException ex) 
                {
                	postMessage(ex.getMessage());
                } 
                catch (IllegalArgumentException ex) 
                {
                	postMessage(ex.getMessage());
                }
                catch (IllegalStateException ex) 
                {
                	postMessage(getString(R.string.invalid_url_unable_to_process_data));
                }
                httpClient.getConnectionManager().shutdown();
			}
            
            serviceCount--;

			// Check if we need to remove items not in feed.
			boolean bRemoveItemsNotInFeed = bundle.getBoolean("REMOVE_ITEMS_NOT_IN_FEED", false);
			if(bRemoveItemsNotInFeed && bRefreshed)
			{
				// delete the channel's items that were not updated by this refresh
				getContentResolver().delete(FeedData.CONTENT_URI, 
						"channel_id= ? AND last_update < ?", 
							new String[] { String.valueOf(channelId), strDateBeforeRefresh });
			}
			
			if(serviceCount == 0)
			{				
	            // notify the GUI of the completion!
	            Intent processedIntent = new Intent();
	            processedIntent.setAction("com.mivorio.dev128364.app319852.intent.action.FEED_PROCESSED");
	            processedIntent.addCategory(Intent.CATEGORY_DEFAULT);
	            // URL of the feed being processed
	            processedIntent.putExtra("URL", feedUrl);
	            // to specify whether the feed is starting or just finished
	            processedIntent.putExtra("STARTING", false);
	            sendBroadcast(processedIntent);
			}
			
			// Dropped after each feed. onDestroy only releases a parser still set when the service
			// stops.
			if(parserCache != null)
			{
				parserCache = null;
			}
		}
	}
}
