package com.mivorio.dev128364.app319852;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * Binds the feed table's rows into the row layout: title, summary, date and the row's thumbnail.
 * Text-only lists show no thumbnails, media-only lists no summaries.
 */
final class FeedListAdapter extends CursorAdapter
{
	private final LayoutInflater inflater;
	private final int rowLayout;
	private final boolean showThumbs;
	private final boolean showSummary;

	FeedListAdapter(Context context, Cursor cursor, int rowLayout, boolean showThumbs, boolean showSummary)
	{
		super(context, cursor, 0);
		inflater = LayoutInflater.from(context);
		this.rowLayout = rowLayout;
		this.showThumbs = showThumbs;
		this.showSummary = showSummary;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent)
	{
		return inflater.inflate(rowLayout, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor)
	{
		((TextView) view.findViewById(R.id.title)).setText(cursor.getString(cursor.getColumnIndexOrThrow("title")));

		TextView summary = (TextView) view.findViewById(R.id.summary);
		summary.setText(showSummary ? cursor.getString(cursor.getColumnIndexOrThrow("summary")) : "");
		summary.setVisibility(showSummary ? View.VISIBLE : View.GONE);

		// An item without a date of its own holds the time it was fetched: that is not shown.
		Date date = null;
		if (cursor.getInt(cursor.getColumnIndexOrThrow("has_date")) != 0)
		{
			date = DateParser.parse(cursor.getString(cursor.getColumnIndexOrThrow("pubdate")));
		}
		((TextView) view.findViewById(R.id.date)).setText(date == null ? ""
			: DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date));

		ImageView thumb = (ImageView) view.findViewById(R.id.thumb);
		Bitmap bitmap = showThumbs ? loadThumb(context, cursor.getLong(cursor.getColumnIndexOrThrow("_id"))) : null;
		thumb.setImageBitmap(bitmap);
		thumb.setVisibility(bitmap == null ? View.GONE : View.VISIBLE);
	}

	/**
	 * The row's thumbnail file, or null when the row has none.
	 */
	private static Bitmap loadThumb(Context context, long id)
	{
		try
		{
			InputStream in = context.getContentResolver().openInputStream(ContentUris.withAppendedId(FeedData.CONTENT_URI, id));
			try
			{
				return BitmapFactory.decodeStream(in);
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
