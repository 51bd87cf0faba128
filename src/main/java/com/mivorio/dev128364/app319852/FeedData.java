/*
 * Stores feed items in one SQLite table behind a content provider, and keeps each row's thumbnail
 * as a separate file in the app's files directory, named by the row's _id. query, update and
 * delete take either the table URI or a row URI; a row URI adds an _id condition to the caller's
 * selection. Every write notifies observers of CONTENT_URI, and query cursors watch that URI, so
 * any change refreshes every open list. insert looks for an existing row of the same channel
 * before writing. delete removes the thumbnail files before the rows, while their ids can still be
 * queried.
 */
package com.mivorio.dev128364.app319852;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The feed items of all channels, one row each, in SQLite. A row's URI (CONTENT_URI/_id) also
 * opens its thumbnail image, kept as a file. An item already stored for its channel (same guid,
 * else same link) is updated rather than added again.
 */
public final class FeedData extends ContentProvider
{
	/**
	 * The table URI. Appending a row's _id gives the row URI the other methods take, which has
	 * more than one path segment.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev128364.app319852.feeddata/items");

	private static final String TABLE = "items";

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate()
	{
		// Schema version 1. Because onUpgrade is empty, raising the version without adding steps
		// there would leave the old table as it is.
		helper = new SQLiteOpenHelper(getContext(), "feeddata.db", null, 1)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				// has_date is 0 when pubdate holds the fetch time instead of the item's own date.
				// pubdate is TEXT, so the default pubdate DESC order compares strings.
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,"
					+ " title TEXT, guid TEXT, link TEXT, media_link TEXT, description TEXT, content TEXT, summary TEXT,"
					+ " pubdate TEXT, updated TEXT, has_date INTEGER, thumb TEXT, last_update TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// A row URI narrows the selection to its _id.
		if (uri.getPathSegments().size() > 1)
		{
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs,
			null, null, (sortOrder == null) ? "pubdate DESC" : sortOrder);
		// Cursors watch CONTENT_URI even when queried through a row URI, so a change to any row
		// refreshes them.
		cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		SQLiteDatabase db = helper.getWritableDatabase();
		String channelId = values.getAsString("channel_id");
		String guid = values.getAsString("guid");
		String link = values.getAsString("link");
		Cursor cursor = null;
		// guid is tried before link, and an item with neither is always inserted as a new row. For
		// example, guid "a" already stored under channel 3 updates that row, while the same guid
		// under channel 4 adds a row.
		if (guid != null && guid.length() > 0)
		{
			cursor = db.query(TABLE, new String[] { "_id" }, "channel_id = ? AND guid = ?", new String[] { channelId, guid }, null, null, null);
		}
		else if (link != null && link.length() > 0)
		{
			cursor = db.query(TABLE, new String[] { "_id" }, "channel_id = ? AND link = ?", new String[] { channelId, link }, null, null, null);
		}
		long id = -1;
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				id = cursor.getLong(0);
			}
			cursor.close();
		}
		if (id == -1)
		{
			id = db.insert(TABLE, null, values);
		}
		else
		{
			// The matched row keeps any column that values does not set.
			db.update(TABLE, values, "_id = ?", new String[] { String.valueOf(id) });
		}
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		// A row URI narrows the selection to its _id.
		if (uri.getPathSegments().size() > 1)
		{
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		int count = helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	/**
	 * Deletes the rows and their thumbnail files.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		// A row URI narrows the selection to its _id.
		if (uri.getPathSegments().size() > 1)
		{
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		// The ids are read with the same selection before db.delete, because afterwards the rows,
		// and with them the names of their thumbnail files, are gone.
		Cursor cursor = db.query(TABLE, new String[] { "_id" }, selection, selectionArgs, null, null, null);
		while (cursor.moveToNext())
		{
			thumbFile(getContext(), cursor.getLong(0)).delete();
		}
		cursor.close();
		int count = db.delete(TABLE, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(CONTENT_URI, null);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		return uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/vnd.com.mivorio.dev128364.app319852.item"
			: "vnd.android.cursor.dir/vnd.com.mivorio.dev128364.app319852.item";
	}

	private static File thumbFile(Context context, long id)
	{
		// Row 42, for example, maps to feed_thumb_42.jpg.
		return new File(context.getFilesDir(), "feed_thumb_" + id + ".jpg");
	}

	/**
	 * Opens a row's thumbnail: "w" writes it, anything else reads it.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File file = thumbFile(getContext(), ContentUris.parseId(uri));
		// Any mode containing "w", such as "rw" or "wt", opens the file write-only, creating it
		// and truncating it to empty.
		int fileMode = mode.contains("w")
			? ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE
			: ParcelFileDescriptor.MODE_READ_ONLY;
		// Reading a row that has no thumbnail file throws FileNotFoundException, which
		// FeedListAdapter's loadThumb catches and turns into no image.
		return ParcelFileDescriptor.open(file, fileMode);
	}
}
