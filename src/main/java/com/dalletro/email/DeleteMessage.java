/*
 * Connects to the main account's POP3 inbox, using the SMTP host with "smtp" replaced by "pop",
 * and trims it once it holds 500 or more messages. It returns true only when that deletion
 * completes; a smaller inbox or any exception gives false.
 */
package com.dalletro.email;

import android.util.Log;

import com.dalletro.application.EmailApplication;

import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Store;

/**
 * 删除服务器多余的信息
 */
public class DeleteMessage {
	public static Boolean deleteMessage(int num){
		Boolean flag=false;
		Store save_store = null;
		try {
			save_store = EmailApplication.session.getStore("pop3");
			String save_host = EmailApplication.mainInfo.getMailServerHost().replace("smtp", "pop");
			save_store.connect( save_host, EmailApplication.mainInfo.getUserName(),EmailApplication.mainInfo.getPassword());
			
			Folder save_root = save_store.getDefaultFolder();
			
			if (save_root == null) {
				throw new Exception("No default folder");
			}
			
			Folder save_folder = save_root.getFolder("INBOX");
			if (save_folder == null) {
				throw new Exception("No POP3 INBOX");
			}
			
			save_folder.open(Folder.READ_WRITE);
			Message[] message =null;
			int mailCount = save_folder.getMessageCount();
			Log.v("DeleteMessage",	"mailCount = " + mailCount);
			// Only an inbox of at least 500 messages is trimmed: with 730 messages, indexes 0 to
			// 499 are flagged and 230 remain.
			if (mailCount >= 500) {
				// 获得所有邮件信息
				message = save_folder.getMessages();
				for (int i = 0; i < 500; i++) {
					 Message tmpmsg = message[i];
					 tmpmsg.setFlag(Flags.Flag.DELETED, true);
					 tmpmsg.isSet(Flags.Flag.DELETED);
				 }
				
				// Closing with true expunges the flagged messages, which is when the server
				// removes them.
				save_folder.close(true);
				save_store.close();

				flag=true;
				Log.v("DeleteMessage","email is delete success");
			}
		} catch (Exception e) {
			flag=false;
		} finally {
			// Ends the connection on every path; closing a closed store does nothing.
			try {
				if (save_store != null) {
					save_store.close();
				}
			} catch (Exception e) {
			}
		}
		return flag;			
	}
	
}
