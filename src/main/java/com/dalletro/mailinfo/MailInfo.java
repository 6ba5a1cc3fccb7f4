package com.dalletro.mailinfo;

/**
 * 邮箱账户
 */
public class MailInfo {
	private String mailServerHost;
	private String userName;
	private String password;

	public MailInfo(String mailServerHost, String userName, String password) {
		this.mailServerHost = mailServerHost;
		this.userName = userName;
		this.password = password;
	}

	public String getMailServerHost() {
		return mailServerHost;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}
}
