/*
 * Exposes two SQLite tables from YoutubeFeedDbHelper through content URIs. Each call maps its URI
 * to a table, and an /# URI narrows the selection to that row's _id. Every write notifies the URI,
 * so cursors returned by query that watch it learn of the change.
 */
package com.mivorio.dev128364.app319852;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The YouTube section's channels and video entries, over youtubefeed.db: content://AUTHORITY/channel
 * and content://AUTHORITY/entry, each with /# for one row.
 */
public final class YouTubeFeedProvider extends ContentProvider
{
	static final String AUTHORITY = "com.mivorio.dev128364.app319852.YouTubeFeedProvider";
	static final Uri CHANNEL_URI = Uri.parse("content://" + AUTHORITY + "/channel");
	static final Uri ENTRY_URI = Uri.parse("content://" + AUTHORITY + "/entry");

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static
	{
		// The codes are chosen so that even codes mean a whole table and odd codes mean one row.
		// Codes below 2 are channels and the rest are entries. table, where, whereArgs and getType
		// all rely on this.
		MATCHER.addURI(AUTHORITY, "channel", 0);
		MATCHER.addURI(AUTHORITY, "channel/#", 1);
		MATCHER.addURI(AUTHORITY, "entry", 2);
		MATCHER.addURI(AUTHORITY, "entry/#", 3);
	}

	private YoutubeFeedDbHelper dbHelper;

	@Override
	public boolean onCreate()
	{
		dbHelper = new YoutubeFeedDbHelper(getContext());
		return true;
	}

	private static String table(Uri uri)
	{
		int match = MATCHER.match(uri);
		// An unmatched URI gives -1, and every operation throws here. In query and getType, table
		// runs before the % 2 checks use the code.
		if (match < 0)
		{
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match < 2 ? "youtubefeed_channel" : "youtubefeed_entry";
	}

	/** The selection, narrowed to the row that a URI ending in an id names. */
	private static String where(Uri uri, String selection)
	{
		// For example, entry/42 with selection "channel_id=?" becomes "(channel_id=?) AND
		// (_id=?)". With a null selection it becomes just "_id=?".
		return MATCHER.match(uri) % 2 == 0 ? selection : DatabaseUtils.concatenateWhere(selection, "_id=?");
	}

	private static String[] whereArgs(Uri uri, String[] selectionArgs)
	{
		// The id is appended last, so it lines up with the "_id=?" that where adds at the end. For
		// entry/42 with args ["7"], the result is ["7", "42"].
		return MATCHER.match(uri) % 2 == 0 ? selectionArgs
				: DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
		// Lets the cursor be told when a later write on this URI calls notifyChange.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		// With CONFLICT_IGNORE, a row that breaks a constraint is skipped and the id is -1, so the
		// caller gets null. The change is still notified.
		long id = dbHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_IGNORE);
		getContext().getContentResolver().notifyChange(uri, null);
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = dbHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = dbHelper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri)
	{
		// For example, entry/42 gives "vnd.android.cursor.item/vnd.mivorio.youtubefeed_entry".
		return "vnd.android.cursor." + (MATCHER.match(uri) % 2 == 0 ? "dir" : "item") + "/vnd.mivorio." + table(uri);
	}
}
