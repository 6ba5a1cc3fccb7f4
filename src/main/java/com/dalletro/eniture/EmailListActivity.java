package com.dalletro.eniture;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalletro.email.server.EmailServer;
import com.dalletro.email.shoujianxiang.AllMailActivity;

/**
 * 启动界面: starts the mail polling service and opens the mail list.
 */
public class EmailListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startService(new Intent(this, EmailServer.class));
		startActivity(new Intent(this, AllMailActivity.class));
		finish();
	}
}
