/*
 * Lists the signed-in account's notice mails from the local SQLite table, 16 per page, in a
 * pull-to-refresh list. On open it reads a page directly when matching rows exist, or else runs
 * MyAsyncTask to fetch INBOX first. Pull-down may re-fetch and steps pageCount back toward 1;
 * load-more steps it forward. Both rebuild allEmailCont off the UI thread and then post to the
 * handler. What 0 builds the adapter, what 1 pushes new data into it and what 2 hides the progress
 * bar. Fetches share the EmailFormat load flag with the polling service, so only one runs at a
 * time.
 */
package com.dalletro.email.shoujianxiang;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalletro.adapter.AllMailAdapter;
import com.dalletro.application.EmailApplication;
import com.dalletro.email.EmailContent;
import com.dalletro.email.EmailReceiver;
import com.dalletro.email.EmailSQLiteOpenHelper;
import com.dalletro.email.server.ApkUtil;
import com.dalletro.eniture.R;
import com.dalletro.mailinfo.MailEmailHelper;
import com.dalletro.pulltorefreshlistview.view.OnRefreshListener;
import com.dalletro.pulltorefreshlistview.view.RefreshListView;
import com.dalletro.unit.EmailFormat;

import java.util.ArrayList;
import java.util.List;

public class AllMailActivity extends Activity implements OnRefreshListener, View.OnClickListener{

	/**
	 * Stays null until a what 0 message finds rows; onDownPullRefresh checks this to decide
	 * whether to build or refresh.
	 */
	private AllMailAdapter allMailAdapter;

	private Context mContext;
	private RefreshListView rListView;
 	private Button btn_left_item,btn_center_item,btn_right_item;
	private TextView email_title;
	private ProgressBar all_pb_box;
	
	private EmailSQLiteOpenHelper dbHelper;
	
	/**
	 * Holds the last INBOX fetch; the list itself is always filled from the database, not from
	 * this.
	 */
	private List<EmailReceiver> mailList =new ArrayList<EmailReceiver>();
	/**
	 * The current page; GetAllEmaillRun replaces it on background threads, and the handler hands
	 * it to the adapter.
	 */
	public List<EmailContent> allEmailCont =new ArrayList<EmailContent>();

	/**
	 * Pages counted back from the end of the matching rows, starting at 1.
	 */
	private int pageCount=1;
	private String TAG = "AllMailActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		// A window feature must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.all_email_box);
		
		initView();
		mContext = this;
		// dbHelper must exist before initData, because GetAllEmaillRun queries through it.
		dbHelper = new EmailSQLiteOpenHelper(mContext);
		initData();
	}
	
	@Override
	protected void onRestart() {
		// Removes the service's mail notification (id 1000); the manager is null until the
		// service's onStartCommand has run.
		if (ApkUtil.getMessageNotificatioManager() != null) {
			ApkUtil.getMessageNotificatioManager().cancel(1000);
		}
		Log.v(TAG, "onRestart");
		super.onRestart();
	}
	
	private void initView() {

		email_title = (TextView)findViewById(R.id.email_title);
		btn_left_item=(Button)findViewById(R.id.btn_left_item);
		btn_center_item =(Button)findViewById(R.id.btn_center_item);
		email_title.setText("全部邮件");
		rListView = (RefreshListView) findViewById(R.id.refreshlistview);
		rListView.setOnRefreshListener(this);
		all_pb_box =(ProgressBar)findViewById(R.id.all_pb_box);
		btn_left_item.setOnClickListener(this);
		btn_center_item.setOnClickListener(this);

	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back or menu closes the screen; the key still goes on to super.
		if(keyCode ==KeyEvent.KEYCODE_BACK || keyCode ==KeyEvent.KEYCODE_MENU){
			Log.v("cjh", "finish()");
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void initData() {
		//如果count==0,则开启异步加载，否则加载Sqlite数据库中的邮件
		if (getEmailCount()>0) {		
			// With local rows present the page is read synchronously on the UI thread.
			GetAllEmaillRun();
			Message msg = new Message();
			msg.what=0;
			handler.sendMessage(msg);
		} else {
			Log.v("hjz", "异步加载");
			new MyAsyncTask().execute();
			
		}
	}
	private int getEmailCount() {
		Uri uri = Uri.parse("content://com.emailcontentprovider");
		// Counts only the account's notice mails, the same filter the page query uses.
		Cursor c = this.getContentResolver().query(uri, null, "mailfrom=? and subject=?",
			 new String[]{EmailApplication.mainInfo.getUserName(), "您好！您有一条邮件!请查看"}, null);
		int count = c.getCount();
		c.close();
		return count;
	}	
	
	 @Override
	    public void onDownPullRefresh() {
	        new AsyncTask<Void, Void, Void>() {

	            @Override
	            protected Void doInBackground(Void... params) { 
	            	Log.v("cjh", " onDownPullRefresh doInBackground = " + EmailFormat.getLoadflag());
	        		// Fetches only when no other fetch holds the shared flag; otherwise it skips
	        		// straight to re-reading the local page.
	        		if(EmailFormat.getLoadflag()){
	        			EmailFormat.setLoadflag(false);
					    mailList=MailEmailHelper.getInstance(AllMailActivity.this).getAllMail("INBOX");
					    EmailFormat.setLoadflag(true);
	        		}
	            	// Pull-down moves one page toward the end of the rows and never goes below
	            	// page 1.
	            	if(pageCount>1){
	            		pageCount=pageCount-1;
	            	}
					GetAllEmaillRun();
					// Holds the background thread for a second before onPostExecute hides the
					// header.
					SystemClock.sleep(1000); 
					return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	            	if(allMailAdapter == null){
	            		// The list opened empty: what 0 builds the adapter if rows were just read.
	            		handler.sendEmptyMessage(0);
	            	}else if(getEmailCount()>0){
	            		try {
	            		// The adapter still holds its old list here; the what 1 message then calls
	            		// setData with the new page.
	            		allMailAdapter.notifyDataSetChanged();
	            		Message msg = new Message();
	            		msg.what =1;
	            		handler.sendMessage(msg);
	            		} catch (Exception e) {
						}
	            	}
	                rListView.hideHeaderView();
	            }

	        }.execute();
	    }

	    @Override
	    public void onLoadingMore() {
	        new AsyncTask<Void, Void, Void>() {

	            @Override
	            protected Void doInBackground(Void... params) {
	            	// Integer division: 40 rows gives 40/16+1 = 3 pages, and 32 rows also gives 3,
	            	// so pageCount stops at that value.
	            	int pageAll = getEmailCount()/16+1;
	            	if(pageCount<pageAll){ 
	            	pageCount=pageCount+1;
	            	}
	                GetAllEmaillRun();
	                SystemClock.sleep(1000); 
	                return null;
	            }

	            @Override
	            protected void onPostExecute(Void result) {
	            	 if(getEmailCount()>0){
	            		Message msg =new Message();
	            		msg.what =1;
	            		handler.sendMessage(msg);
	            	 }
	                rListView.hideFooterView();
	            }

	        }.execute();
	        
	    }
	/**
	 * Created on the UI thread with the activity, so every case runs there and may touch views.
	 */
	Handler handler=new Handler()
	{
		public void handleMessage(Message msg)
		{		
			
				int what =msg.what;
				switch (what) {
				case 1:
					try {
					
						// If the adapter has not been built yet, the exception is caught and this
						// update is dropped.
						allMailAdapter.setData(allEmailCont);
						allMailAdapter.notifyDataSetChanged();

					} catch (Exception e) {
						
					}

					break;
				case 0:
					// An empty page leaves the progress bar showing and builds no adapter.
					if(allEmailCont.size()>0){
						all_pb_box.setVisibility(View.GONE);
						setAdapterData();
					}
					break;

				case 2:
				    all_pb_box.setVisibility(View.GONE);
					break;
				default:
					break;
				}		
			
		}
		private void setAdapterData() {
			allMailAdapter = new AllMailAdapter(AllMailActivity.this, allEmailCont);
			rListView.setAdapter(allMailAdapter);
		}
	};
	
	 
	private void GetAllEmaillRun() {	
		// Offset from the end of the rows: with 40 rows, page 1 reads from 24 and page 2 from 8,
		// while page 3 (-8) reads from 0.
		int emailCount = getEmailCount() - pageCount*16;
		if(emailCount ==  0 || emailCount < 0){
		allEmailCont = getALLEmailQuery(0,16,
				 "您好！您有一条邮件!请查看", EmailApplication.mainInfo.getUserName());
		}else{
	    allEmailCont = getALLEmailQuery(emailCount,16,
				 "您好！您有一条邮件!请查看", EmailApplication.mainInfo.getUserName());
		}
		Log.v("cjh", "allEmailCont.size() = " + allEmailCont.size() + "pageCount = " + pageCount);
	}
	 /**
	  * 
	  * @param firstResult   //起始链
	  * @param maxResult  //显示的结果数
	  * @param subject 查询的邮件的标题
	  * @param name 查询的邮件的数据
	  */
	private List<EmailContent> getALLEmailQuery(int firstResult, int maxResult,
		    String subject, String name) {
		List<EmailContent> emailContentList = new ArrayList<EmailContent>();
		EmailContent emailContent;
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// LIMIT offset,count takes the offset and row count as bound string arguments.
		String sql = "select * from emailcontent where mailfrom = ? and subject = ? limit ?,?";
		Cursor c = db.rawQuery(sql, new String[] { name, subject, String.valueOf(firstResult), String.valueOf(maxResult) });
		Log.v("cjh", "c.getCount() = " + c.getCount());	
		if (c != null) {
			// Walks the cursor backward, so the list holds the rows in reverse of cursor order.
			for (int j = c.getCount() - 1 ;0 <= j ; j-- ) {
				c.moveToPosition(j);
				byte[] img = c.getBlob(c.getColumnIndex("img"));
				byte[] img1 = c.getBlob(c.getColumnIndex("img1"));
				// Reads columns by position, and the two images by name, so this depends on the
				// emailcontent column order.
				emailContent = new EmailContent(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), img,
						c.getString(6), c.getInt(7),img1);
				Log.v("cjh", "c.getInt(0) = " + c.getInt(0));
				emailContentList.add(emailContent);
			}
		}		
		c.close();
		return emailContentList;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_left_item:
			finish();
			break;
		// Both header buttons only close the screen.
		case R.id.btn_center_item:
			finish();
			break;
			default:
				break;
		}
		
	}
	
	public class MyAsyncTask extends AsyncTask<String, Integer, List<EmailReceiver>>{ 
		@Override 
		protected void onPreExecute() { 
			super.onPreExecute(); 
			// Hidden again by what 2, or by what 0 when the page has rows.
			all_pb_box.setVisibility(View.VISIBLE);			
		} 
		@Override 
		protected List<EmailReceiver> doInBackground(String... params) { 
			Log.v("cjh", "doInBackground = " + EmailFormat.getLoadflag());
    		// Same guard and retry as the service: up to two INBOX fetches 2 s apart, stopping at
    		// the first non-empty result.
    		if(EmailFormat.getLoadflag()){
    			EmailFormat.setLoadflag(false);
			    	int count=0;
					int newMailCount=0;
					try {
						do {
							try {
							Log.v("cjh", "e.getMessage() =  11");
							Thread.sleep(2000);
							mailList = MailEmailHelper.getInstance(AllMailActivity.this).getAllMail("INBOX");
							Log.v("cjh", "e.getMessage()emails.size() = " + mailList.size());
							newMailCount = mailList.size();
							} catch (InterruptedException e) {
								Log.v("cjh", "e.getMessage() = " + e.getMessage());
							}
						} while (newMailCount==0 && ++count<2);
					
					} catch (Exception e) {
						Log.v("cjh", "e.getMessage() = " + e.getMessage());

					}
					        // Restored after the fetch even when an exception was caught above.
					        EmailFormat.setLoadflag(true);
			}
    		// Reads the local page whether or not a fetch ran.
    		GetAllEmaillRun();
			return mailList; 
		} 
		@Override 
		protected void onPostExecute(List<EmailReceiver> emailReceiver) { 
			// Rows present lead to what 0, which builds the adapter; none lead to what 2, which
			// only hides the progress bar.
			if(getEmailCount()>0){
				Message msg = new Message();
				msg.what =0;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what =2;
				handler.sendMessage(msg);
			}
		}

	}
}
