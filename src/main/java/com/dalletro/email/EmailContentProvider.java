package com.dalletro.email;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves content://com.emailcontentprovider (the stored mails) and content://com.caogaoprovider
 * (the drafts) from the same database.
 */
public class EmailContentProvider extends ContentProvider {

	private EmailSQLiteOpenHelper dbHelper;

	@Override
	public boolean onCreate() {
		dbHelper = new EmailSQLiteOpenHelper(getContext());
		return true;
	}

	private String table(Uri uri) {
		return "com.caogaoprovider".equals(uri.getAuthority()) ? "caogao" : "emailcontent";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		return dbHelper.getReadableDatabase().query(table(uri), projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = dbHelper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}
}
