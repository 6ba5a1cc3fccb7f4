package com.dalletro.mailinfo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.dalletro.application.EmailApplication;
import com.dalletro.email.EmailReceiver;
import com.dalletro.unit.EmailFormat;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Store;

/**
 * 下载邮件: reads a folder of the account over POP3 and stores the mails not stored yet.
 */
public class MailEmailHelper {
	private static MailEmailHelper instance;
	private Context mContext;
	private Uri uri = Uri.parse("content://com.emailcontentprovider");
	private String TAG = "MailEmailHelper";

	public static synchronized MailEmailHelper getInstance(Context context) {
		if (instance == null) {
			instance = new MailEmailHelper();
		}
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	/**
	 * Returns the mails stored by this call; an empty list when there is none or the server
	 * can't be reached.
	 */
	public synchronized List<EmailReceiver> getAllMail(String folderName) {
		List<EmailReceiver> emails = new ArrayList<EmailReceiver>();
		Store store = null;
		try {
			store = EmailApplication.session.getStore("pop3");
			String host = EmailApplication.mainInfo.getMailServerHost().replace("smtp", "pop");
			store.connect(host, EmailApplication.mainInfo.getUserName(), EmailApplication.mainInfo.getPassword());
			Folder folder = store.getFolder(folderName);
			folder.open(Folder.READ_ONLY);
			String latest = getLatestSentdata();
			for (Message message : folder.getMessages()) {
				// Mails older than the newest stored one were stored before, and may have been purged;
				// their bodies are not downloaded.
				if (latest != null && EmailFormat.compare_date(EmailReceiver.sentdata(message), latest) < 0) {
					continue;
				}
				EmailReceiver email = new EmailReceiver(message);
				if (latest != null && isStored(email)) {
					continue;
				}
				store(email);
				emails.add(email);
			}
			folder.close(false);
		} catch (Exception e) {
			Log.v(TAG, "e.getMessage() = " + e.getMessage());
		} finally {
			try {
				if (store != null) {
					store.close();
				}
			} catch (MessagingException e) {
				Log.v(TAG, "e.getMessage() = " + e.getMessage());
			}
		}
		return emails;
	}

	private String getLatestSentdata() {
		Cursor c = mContext.getContentResolver().query(uri, new String[]{"max(sentdata)"}, "mailfrom=?",
				new String[]{EmailApplication.mainInfo.getUserName()}, null);
		String latest = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return latest;
	}

	private boolean isStored(EmailReceiver email) {
		Cursor c = mContext.getContentResolver().query(uri, new String[]{"id"},
				"mailfrom=? and mailto=? and sentdata=? and subject=? and content=?",
				new String[]{EmailApplication.mainInfo.getUserName(), email.getFrom(), email.getSentdata(),
						email.getSubject(), email.getContent()}, null);
		boolean stored = c.getCount() > 0;
		c.close();
		return stored;
	}

	private void store(EmailReceiver email) {
		ContentValues values = new ContentValues();
		values.put("mailfrom", EmailApplication.mainInfo.getUserName());
		values.put("mailto", email.getFrom());
		values.put("sentdata", email.getSentdata());
		values.put("subject", email.getSubject());
		values.put("img", email.getImg());
		values.put("content", email.getContent());
		values.put("readid", 0);
		values.put("img1", email.getImg1());
		mContext.getContentResolver().insert(uri, values);
	}
}
