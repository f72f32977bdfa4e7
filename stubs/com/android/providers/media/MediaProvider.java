// Stand-in for the device's media database (authority "media"): one SQLite table of videos with
// the columns that the app names. The media scanner is not here: tests insert the rows.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

public class MediaProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT,"
				+ " _display_name TEXT, _size INTEGER, duration INTEGER, date_added INTEGER,"
				+ " datetaken INTEGER)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		String id = uri.getLastPathSegment();
		if (TextUtils.isDigitsOnly(id)) {
			selection = "_id = ?";
			selectionArgs = new String[] { id };
		}
		return db.query("video", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, db.insert("video", null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The URI is not read here, so an item URI with no selection deletes every row, where the
		// device provider deletes only that item.
		return db.delete("video", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("video", values, selection, selectionArgs);
	}

	/** Every row is a video; the image loader takes that to ask for a video thumbnail. */
	@Override
	public String getType(Uri uri) {
		return TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? "video/*"
				: "vnd.android.cursor.dir/video";
	}
}
