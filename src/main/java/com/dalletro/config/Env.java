/*
 * Keeps three static lists, of email receivers, emails and strings, created empty at class load
 * and shared process-wide by every caller.
 */
package com.dalletro.config;

import com.dalletro.email.Email;
import com.dalletro.email.EmailReceiver;

import java.util.ArrayList;
import java.util.List;

public class Env {
	public static List<EmailReceiver> emailReceivers = new ArrayList<EmailReceiver>();
	public static List<Email> emailsCommon = new ArrayList<Email>();
	public static List<String> list = new ArrayList<String>();
}
