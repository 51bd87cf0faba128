/*
 * onHandleIntent handles each request on the IntentService worker thread. open picks the source
 * stream, copy writes it into the chosen public folder, then the file is registered and made the
 * default. Any IOException or runtime failure on the way becomes an ERROR broadcast, and both
 * outcomes carry the requested type.
 */
package com.mivorio.dev128364.app319852;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Makes an episode the phone's ringtone, notification sound or alarm sound: copies it (from the
 * app's assets, a local file or its URL) to the shared Ringtones, Notifications or Alarms folder,
 * adds it to the media store and sets it as the default of that type. Broadcasts RINGTONE_SET
 * with the type, or ERROR with a message.
 */
public class SetRingtoneService extends IntentService {
	private static final String P = "com.mivorio.dev128364.app319852.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(P + "AUDIO_ITEM");
		String folder = intent.getStringExtra(P + "AUDIO_FOLDER");
		int type = intent.getIntExtra(P + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		Intent result;
		try {
			// Alarm and notification types get their own folders, and any other type goes to
			// Ringtones.
			File dir = Environment.getExternalStoragePublicDirectory(type == RingtoneManager.TYPE_ALARM
					? Environment.DIRECTORY_ALARMS : type == RingtoneManager.TYPE_NOTIFICATION
					? Environment.DIRECTORY_NOTIFICATIONS : Environment.DIRECTORY_RINGTONES);
			// If the folder cannot be made, writing the file below fails and ERROR is broadcast.
			dir.mkdirs();
			// The copy is named after the last segment of the item's URI and replaces any file of
			// that name; a URI ending in /ep12.mp3 becomes ep12.mp3 in the folder.
			File file = new File(dir, Uri.parse(item.getUri()).getLastPathSegment());
			copy(open(item, folder), file);
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.MediaColumns.MIME_TYPE, item.getMediaType());
			// Only the flag that matches the requested type is set, and the file is kept out of
			// the music library.
			values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
			Uri uri = getContentResolver().insert(
					MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			// A null URI from insert is turned into an IOException, so it also ends in an ERROR
			// broadcast.
			if (uri == null) {
				throw new IOException("The media store did not take " + file);
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			result = new Intent(P + "RINGTONE_SET");
		} catch (IOException | RuntimeException e) {
			result = new Intent(P + "ERROR");
			// A missing AUDIO_ITEM extra fails here too. An exception without a message reports
			// the text null.
			result.putExtra(P + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		result.putExtra(P + "RINGTONE_TYPE", type);
		sendBroadcast(result);
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			// Asset URIs are relative to the asset root and are prefixed by a non-empty folder, so
			// folder audio and URI ep.mp3 open audio/ep.mp3.
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
		} else if (item.isLocalFile()) {
			return new FileInputStream(Uri.parse(item.getUri()).getPath());
		}
		return new URL(item.getUri()).openStream();
	}

	private static void copy(InputStream in, File file) throws IOException {
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream, which ends the loop. The input stream
				// is closed even when the output file cannot be opened.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}
}
