/*
 * Polls for mail in the background and raises a notification when a fetch returns messages.
 * onCreate picks the poll interval from the account's user name and starts pollThread. Each cycle
 * counts the rows in the email content provider and posts what 4 (trim old rows) above 1000 or
 * what 1 (download) otherwise. It posts only when the EmailFormat load flag is true, clearing the
 * flag first; the handler's work sets it back, so polling and the list screen's fetches never
 * overlap. The notification, pending intent and manager are built in onStartCommand, which must
 * run before the handler posts or cancels anything.
 */
package com.dalletro.email.server;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.dalletro.application.EmailApplication;
import com.dalletro.email.EmailReceiver;
import com.dalletro.eniture.EmailListActivity;
import com.dalletro.eniture.R;
import com.dalletro.mailinfo.MailEmailHelper;
import com.dalletro.unit.EmailFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Polling runs on its own thread started in onCreate, and onHandleIntent waits on it so the service
 * stays started until it is destroyed. Each start command only rebuilds the notification setup used
 * by that thread.
 */
public class EmailServer extends IntentService {
	
	private String TAG = "EmailServer";
	
	/**
	 * Receives the list from the latest INBOX fetch in handler case 1, on a worker thread; only
	 * its size is used.
	 */
	private List<EmailReceiver> emails =  new ArrayList<EmailReceiver>();
	
	/**
	 * Poll interval in milliseconds, fixed in onCreate before the thread starts: 30000 or 180000.
	 */
	private long sleepTime=0;
	
	/**
	 * Started in onCreate, joined by onHandleIntent and interrupted by onDestroy.
	 */
	Thread pollThread;
	
	/*****************************************************定义通知相关参数************************************************************************************/
	private Intent messageIntent=null;
	private PendingIntent messagePendingIntent=null;
	/**
	 * Serves as both the notification id and the PendingIntent request code; the list screen
	 * cancels id 1000 by the same literal.
	 */
	private int messageNotificationID=1000;
	private Notification messageNotification=null;
	private NotificationManager messageNotificatioManager=null;
	/************************************************定义通知相关参数***************************************************************************************/

	public EmailServer(String name) {
		super(name);
		
	}

	/**
	 * Android creates services through a public no-argument constructor, so this one supplies the
	 * worker name.
	 */
	public EmailServer() {
		super("EmailServer");
		
	}
	
	/**
	 * Runs on every start and rebuilds all notification fields, then publishes the manager through
	 * ApkUtil so the list screen can cancel this notification.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//定义邮件提示通知
		this.messageNotification = new Notification();
		this.messageNotification.icon = R.drawable.ic_launcher;
		this.messageNotification.tickerText = "新消息";
		this.messageNotification.defaults = Notification.DEFAULT_SOUND;
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		this.messageNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		this.messageNotificatioManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		//点击通知的启动的界面
		messageIntent = new Intent(EmailServer.this, EmailListActivity.class);
		messageIntent.putExtra("flag", 1);
		messageIntent.setAction(Intent.ACTION_MAIN);
		messageIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// A service has no task of its own, so the list activity is opened in a new task.
		messageIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		// Flags 0 with the same request code and an equal intent return the existing PendingIntent
		// rather than creating a second one.
		messagePendingIntent = PendingIntent.getActivity(this, messageNotificationID, messageIntent, 0);
		ApkUtil.setMessageNotificatioManager(this.messageNotificatioManager);
		return super.onStartCommand(intent, flags, startId);
	}
	/**
	 * Clears the earlier mail notification before a new one is posted under the same id.
	 */
	private void cancelNotification() {
		this.messageNotificatioManager.cancel(this.messageNotificationID);
	}
	@Override
	protected void onHandleIntent(Intent arg0) {
		// Returning would let the service stop itself while the polling thread runs on.
		try {
			// Blocks the IntentService worker until polling ends; an interrupt is swallowed and
			// the method returns.
			pollThread.join();
		} catch (InterruptedException e) {
		}
	}
	/**
	 * Plain substring test; s1 must be non-null or contains throws.
	 */
	public boolean isContain(String s1,String s2){
		Log.v(TAG, "s1 = " + s1 + "s2 = " + s2);
		return s1.contains(s2) ;
	}
	@Override
	public void onCreate() {
		Log.v(TAG, "EmailServer -> onCreate");

		EmailFormat.setmContext(this);
		String str_qq = "@qq.com";
		// A user name containing the QQ domain polls every 30 × 1000 = 30000 ms; any other name
		// every 180 × 1000 = 180000 ms.
		if(isContain(EmailApplication.mainInfo.getUserName(), str_qq)){
			sleepTime = 30L * 1000L;
			Log.v(TAG, "sleepTime = " +sleepTime);
		}else{
			sleepTime = 180L * 1000L;
			Log.v(TAG, "sleepTime = " +sleepTime);
		}
		// sleepTime must be set before this start, because the thread reads it on its first sleep.
		pollThread = new Thread(new MyThread());
		pollThread.start();
		super.onCreate();
	}
	@Override
	public void onDestroy() {
		Log.v(TAG, "EmailServer -> onDestroy");
		//取消通知
		this.messageNotificatioManager.cancel(this.messageNotificationID);
		// Wakes the poll thread from sleep; its catch then returns and ends the loop.
		pollThread.interrupt();
		super.onDestroy();
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Log.v(TAG, "EmailServer -> onStart");
		super.onStart(intent, startId);
	}
	
	//定时检查邮件的线程
	public class MyThread implements Runnable {
		
		@Override
		public void run() {
			// Ends when onDestroy interrupts it.
			while(true) {
				
				try {
					//这里的精度是ms，
					Thread.sleep(sleepTime); // 耗时操作
					
					//邮件数超过1000时删除旧邮件，否则下载新邮件
					Message message = new Message();
					Log.v(TAG, "getEmailTableCount() = " + getEmailTableCount());
					// For example, 1001 rows gives what 4 and trims; exactly 1000 rows gives what
					// 1 and downloads.
					if(getEmailTableCount()>1000){
						message.what = 4;
					}else{
						message.what = 1;
						
					}
					//从邮箱下载邮件
					Log.v(TAG, "Before email to download");
					// The shared load flag works as a busy marker: it is cleared before posting,
					// and a cycle that finds it false posts nothing and simply waits for the next
					// interval.
					if(EmailFormat.getLoadflag()){
						EmailFormat.setLoadflag(false);						
						handler.sendMessage(message);
						Log.v(TAG, "email to download...... message.what = " + message.what);
					}				
					Log.v(TAG, "After the email to download");
					
				} catch (InterruptedException e) {
					// An interrupt comes from onDestroy and is the only way out of the loop.
					e.printStackTrace();
					return;
				}
			}
		}
	}
	
	/**
	 * Created while the service is constructed, so messages run on the main thread; case 1 moves
	 * the network fetch onto a new thread.
	 */
	Handler handler= new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what) {
				case 1:
					Log.v(TAG, "e.getMessage() =  11");
					Thread thread = new Thread(new Runnable() {				
						@Override
						public void run() {
							int count=0;
							int newMailCount=0;
							try {
								// Up to two fetches 2 s apart: first fetch empty gives ++count = 1
								// < 2 and a retry; second empty gives count 2 and the loop stops;
								// any non-empty fetch stops at once.
								do {
									try {
									Log.v(TAG, "e.getMessage() =  11");
									Thread.sleep(2000);
									emails = MailEmailHelper.getInstance(EmailServer.this).getAllMail("INBOX");
									Log.v(TAG, "e.getMessage()emails.size() = " + emails.size());
									newMailCount = emails.size();
									} catch (InterruptedException e) {
										Log.v(TAG, "e.getMessage() = " + e.getMessage());
									}
								} while (newMailCount==0 && ++count<2);
							
								return;
							} catch (Exception e) {
								Log.v(TAG, "e.getMessage() = " + e.getMessage());
								return;
							}finally{
								//开始通知
								if(newMailCount>0){
								    // Posts whenever the last fetch returned messages at all;
								    // newMailCount is the size of the whole returned list.
								    cancelNotification();
								    messageNotification.setLatestEventInfo(getApplicationContext(), "新消息", "您有新邮件", messagePendingIntent);
								    messageNotificatioManager.notify(messageNotificationID, messageNotification);
								}
								Log.v(TAG, "emails.size() = " + newMailCount);
						        // Runs in finally, so the flag comes back even after a failed
						        // fetch and the next cycle can post again.
						        EmailFormat.setLoadflag(true);
							}							
						}
					});
					thread.start();
					break;
				case 4:
					// Case 4 runs on the main thread, so the flag guards the deletes against a
					// fetch starting meanwhile.
					EmailFormat.setLoadflag(false);
					//检索sql语句
					getSqlIndex();
					delAllNoAgxnh();
					// Restored once trimming is done so the next poll can download.
					EmailFormat.setLoadflag(true);
				default:
					break;
				}
			super.handleMessage(msg);
		};
	};
	/**
	 * 获得EmailContent表的数量
	 */
	private int getEmailTableCount(){
		// Counts every row: the query has no selection.
		Uri uri = Uri.parse("content://com.emailcontentprovider");
		Cursor cursor = getContentResolver().query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * 删除过多的邮件
	 */
	private void getSqlIndex(){
		Uri uri = Uri.parse("content://com.emailcontentprovider");
		Cursor c = getContentResolver().query(uri, null, null, null, null);
		// Column 0 of the first row is used as the starting id for the trim.
		if (c != null && c.moveToFirst()) {
			Log.v(TAG, "c.getInt(0) = " + c.getInt(0) + "c.getString(1) = " +c.getString(1));
			delMoreEmail(c.getInt(0));
		}
		if (c != null) {
			c.close();
		}
	}
	private int delMoreEmail(int index){
		Uri uri = Uri.parse("content://com.emailcontentprovider");
		
		// Deletes ids index through index + 299 one at a time; for a first id of 57 that is ids 57
		// to 356, and ids with no row just delete 0.
		for (int i = 0; i < 300; i++) {			
			int result = getContentResolver().delete(uri, "id=?", new String[]{(index + i)+""});
			Log.v(TAG, "result = " + result);
		}
		return 0;
	}
	/**
	 * 删除写信过程中保存的过程信息
	 */
	private void delAllNoAgxnh(){
		Uri uri = Uri.parse("content://com.caogaoprovider");
		// A null selection deletes every row in that provider.
		int result = getContentResolver().delete(uri, null, null);
		Log.v(TAG, "result = " + result);
	}

}
