package com.dalletro.email;

/**
 * 一封已保存的邮件 (one row of the emailcontent table)
 */
public class EmailContent {
	private int id;
	private String mailfrom;
	private String mailto;
	private String sentdata;
	private String subject;
	private byte[] img;
	private String content;
	private int readid;
	private byte[] img1;

	public EmailContent(int id, String mailfrom, String mailto, String sentdata, String subject,
			byte[] img, String content, int readid, byte[] img1) {
		this.id = id;
		this.mailfrom = mailfrom;
		this.mailto = mailto;
		this.sentdata = sentdata;
		this.subject = subject;
		this.img = img;
		this.content = content;
		this.readid = readid;
		this.img1 = img1;
	}

	public int getId() {
		return id;
	}

	public String getMailto() {
		return mailto;
	}

	public String getSentdata() {
		return sentdata;
	}

	public byte[] getImg() {
		return img;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public int getReadid() {
		return readid;
	}

	public byte[] getImg1() {
		return img1;
	}
}
