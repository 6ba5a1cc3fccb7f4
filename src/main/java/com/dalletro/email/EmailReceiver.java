package com.dalletro.email;

import com.dalletro.unit.EmailFormat;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.InternetAddress;

/**
 * 收到的邮件: what is stored of one received message.
 */
public class EmailReceiver {
	private String from;
	private String sentdata;
	private String subject;
	private String content = "";
	private byte[] img = new byte[0];
	private byte[] img1 = new byte[0];

	public EmailReceiver(Message message) throws MessagingException, IOException {
		InternetAddress address = (InternetAddress) message.getFrom()[0];
		String name = address.getPersonal() != null ? address.getPersonal() : address.getAddress();
		from = name + " <" + address.getAddress() + ">";
		sentdata = sentdata(message);
		subject = message.getSubject() != null ? message.getSubject() : "";
		readPart(message);
	}

	/**
	 * The sent date as stored, read from the headers alone.
	 */
	public static String sentdata(Message message) throws MessagingException {
		Date date = message.getSentDate();
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date != null ? date : new Date());
	}

	/**
	 * Takes the first text part as the content and the first two images.
	 */
	private void readPart(Part part) throws MessagingException, IOException {
		if (part.isMimeType("multipart/*")) {
			Multipart multipart = (Multipart) part.getContent();
			for (int i = 0; i < multipart.getCount(); i++) {
				readPart(multipart.getBodyPart(i));
			}
		} else if (part.isMimeType("image/*")) {
			byte[] bytes = EmailFormat.getImage(part.getInputStream());
			if (img.length == 0) {
				img = bytes;
			} else if (img1.length == 0) {
				img1 = bytes;
			}
		} else if (part.isMimeType("text/*") && content.isEmpty()) {
			content = (String) part.getContent();
		}
	}

	public String getFrom() {
		return from;
	}

	public String getSentdata() {
		return sentdata;
	}

	public String getSubject() {
		return subject;
	}

	public String getContent() {
		return content;
	}

	public byte[] getImg() {
		return img;
	}

	public byte[] getImg1() {
		return img1;
	}
}
