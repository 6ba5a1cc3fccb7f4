package com.dalletro.email;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 邮件数据库: the stored mails (emailcontent) and the drafts (caogao).
 */
public class EmailSQLiteOpenHelper extends SQLiteOpenHelper {

	public EmailSQLiteOpenHelper(Context context) {
		super(context, "email.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// AllMailActivity reads the columns by position, so their order is fixed.
		db.execSQL("create table emailcontent (id integer primary key autoincrement, mailfrom text,"
				+ " mailto text, sentdata text, subject text, img blob, content text, readid integer,"
				+ " img1 blob)");
		db.execSQL("create table caogao (id integer primary key autoincrement, content text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
