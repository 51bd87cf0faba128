package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

/**
 * Opens youtubefeed.db at schema version 1 and trims every channel's stored entries each time a
 * helper is constructed.
 */
final class YoutubeFeedDbHelper extends SQLiteOpenHelper
{
	private static final boolean assertionsDisabled = !YouTubeFeedProvider.class.desiredAssertionStatus();
	Context context;
		
	YoutubeFeedDbHelper(Context context) 
	{
		super(context,"youtubefeed.db",null,1);
		// Pruning uses the constructor argument, because the context field is only assigned on the
		// next line.
		pruneOldEntries(context);
		this.context = context;
	}
 
	private void pruneOldEntries(Context context)
	{
		SQLiteDatabase sqlitedatabase = getWritableDatabase();
		Cursor cursor = sqlitedatabase.rawQuery("SELECT * FROM youtubefeed_channel", null);
		Cursor cursor1 = null;
		
		if(cursor != null && cursor.moveToFirst()) 
		{			
			do
			{
				long ChannelId = cursor.getLong(0);
				// A channel is trimmed only once it holds more than 200 entries, and is then cut
				// back to its newest 100 by pubdate. For example, 250 entries lose 150 and 180
				// entries lose none.
				SQLiteStatement countStatement = sqlitedatabase.compileStatement((new StringBuilder("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=")).append(ChannelId).toString());
				long count = countStatement.simpleQueryForLong();
				countStatement.close();
				if(count > 200L)
				{
					// The cursor from the previous channel is closed before it is replaced, so at
					// most one entry cursor is open at a time.
					if(cursor1 != null)
					{
						cursor1.close();
					}
					cursor1 = sqlitedatabase.rawQuery((new StringBuilder("SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=")).append(ChannelId).append(" ORDER BY pubdate DESC LIMIT -1 OFFSET 100)").toString(), null);
					String s2 = (new StringBuilder("Deleting thumbnail entries from channel id: ")).append(Long.toString(ChannelId)).toString();

					// Thumbnail URLs are evicted from the Picasso cache before the delete runs,
					// since the deleted rows are the only record of them.
					if(cursor1.moveToFirst())
			        {
			            do
						{
			            	int columnIndex = cursor1.getColumnIndex("thumb");
	
			            	if (columnIndex != -1)
							{
								final String t = cursor1.getString(columnIndex);
								Picasso.with(context).invalidate(t);
							}
						} 	
			            while(cursor1.moveToNext());
			        }
							
					sqlitedatabase.execSQL((new StringBuilder("DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=")).append(ChannelId).append(" ORDER BY pubdate DESC LIMIT -1 OFFSET 100)").toString());
				}
			} while(cursor.moveToNext());
		}
		
		if(cursor != null)
		{
			cursor.close();
		}
		
		if(cursor1 != null)
		{
			cursor1.close();
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase sqlitedatabase)
	{
		sqlitedatabase.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
		sqlitedatabase.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase sqlitedatabase, int i, int j)
	{
		if(!assertionsDisabled && j != 1)
		{
			throw new AssertionError();
		}
		
		// Any version pair other than 1 to 1 drops both tables, clears the image cache and
		// recreates the schema, losing all stored data.
		if(j != 1 || i <= 0 || i > 1)
		{
			Log.w("YouTubeFeedProvider", (new StringBuilder("Upgrading database from version ")).append(i).append(" to ").append(j).append("which will destroy all old data").toString());
			sqlitedatabase.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
			sqlitedatabase.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
			
			PicassoTools.clearCache(Picasso.with(context));
			
			onCreate(sqlitedatabase);
		}
	}
}
