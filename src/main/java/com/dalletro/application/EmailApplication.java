package com.dalletro.application;

import android.app.Application;

import com.dalletro.eniture.R;
import com.dalletro.mailinfo.MailInfo;
import com.dalletro.unit.EmailFormat;

import java.util.Properties;

import javax.mail.Session;

/**
 * Holds the mail session and the account, both read from the settings in strings.xml.
 */
public class EmailApplication extends Application {

	public static Session session;

	public static MailInfo mainInfo;

	@Override
	public void onCreate() {
		super.onCreate();
		Properties props = new Properties();
		props.put("mail.pop3.port", getString(R.string.mail_pop3_port));
		session = Session.getInstance(props);
		mainInfo = new MailInfo(getString(R.string.mail_server_host),
				getString(R.string.mail_user_name), getString(R.string.mail_password));
		// Nothing fetches until the load flag is set once at start.
		EmailFormat.setLoadflag(true);
	}
}
