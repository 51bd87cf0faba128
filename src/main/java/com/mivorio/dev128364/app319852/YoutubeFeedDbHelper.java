/*
 * Opens the feed database, which holds channels and their video entries, and trims each channel's
 * stored entries every time the helper is built. Trimming runs in the constructor through
 * getWritableDatabase, which creates both tables on first use via onCreate. onUpgrade drops and
 * recreates both tables and also clears the image cache, so no cached thumbnail outlives the data.
 */
package com.mivorio.dev128364.app319852;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

final class YoutubeFeedDbHelper extends SQLiteOpenHelper
{
	Context context;
		
	YoutubeFeedDbHelper(Context context) 
	{
		super(context,"youtubefeed.db",null,1);
		// Runs before the context field is stored, so pruneOldEntries uses its parameter rather
		// than the field.
		pruneOldEntries(context);
		this.context = context;
	}
 
	private void pruneOldEntries(Context context)
	{
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM youtubefeed_channel", null);
		Cursor oldEntries = null;
		
		if(cursor != null && cursor.moveToFirst()) 
		{			
			do
			{
				long channelId = cursor.getLong(0);
				SQLiteStatement countStatement = db.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + channelId);
				long count = countStatement.simpleQueryForLong();
				countStatement.close();
				// Only channels with more than 200 entries are trimmed, and they are cut back to
				// the 100 newest by pubdate; for example, 250 entries leaves 100 and 180 entries
				// are left alone.
				if(count > 200L)
				{
					// The previous channel's cursor is closed before it is replaced.
					if(oldEntries != null)
					{
						oldEntries.close();
					}
					// LIMIT -1 OFFSET 100 selects every row after the 100 newest. The same
					// subquery drives the delete below, so the thumbnails evicted here belong to
					// exactly the rows that get removed.
					oldEntries = db.rawQuery("SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", null);

					if(oldEntries.moveToFirst())
			        {
			            do
						{
			            	int columnIndex = oldEntries.getColumnIndex("thumb");
	
			            	if (columnIndex != -1)
							{
								Picasso.with(context).invalidate(oldEntries.getString(columnIndex));
							}
						} 	
			            while(oldEntries.moveToNext());
			        }
							
					db.execSQL("DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)");
				}
			} while(cursor.moveToNext());
		}
		
		if(cursor != null)
		{
			cursor.close();
		}
		
		if(oldEntries != null)
		{
			oldEntries.close();
		}
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
		db.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		assert newVersion == 1;
		
		// Data is kept only for an upgrade from version 1 to version 1; any other version pair
		// drops both tables and rebuilds them empty.
		if(newVersion != 1 || oldVersion <= 0 || oldVersion > 1)
		{
			Log.w("YouTubeFeedProvider", "Upgrading database from version " + oldVersion + " to " + newVersion + "which will destroy all old data");
			db.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
			db.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
			
			// Cached thumbnails are cleared so none outlive their deleted entries.
			PicassoTools.clearCache(Picasso.with(context));
			
			onCreate(db);
		}
	}
}
