/*
 * Shows one mail from intent extras: sender, subject, the content text in two text views, and up
 * to two images decoded from byte arrays. An image that does not decode hides its container.
 * Tapping an image opens ImageDo with the raw bytes under "bitmap1" or "bitmap2", and either
 * button closes the screen.
 */
package com.dalletro.email.shoujianxiang;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalletro.eniture.R;
import com.dalletro.zoomimage.ImageDo;

public class EmailContentActivity extends Activity {

	float scaleWidth,scaleHeight;
	private TextView email_subject, mail_from,tvtime2,senddate;
	private Button btn_left, btn_cancel;
	private WebView wv_mailcontent;
	TextView tvtime;

	public EmailContentActivity() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.email_item_content);

		// The activity must be started with extras; a missing bundle makes the reads below throw.
		Bundle bundle = getIntent().getExtras();

		int id = bundle.getInt("id");
		final String mailto = bundle.getString("mailto");
		String sentdata = bundle.getString("sentdata");
		final byte[] img = bundle.getByteArray("img");
		String subject = bundle.getString("subject");
		String content = bundle.getString("content");
		byte[] img1 = bundle.getByteArray("img1");
		
		Log.v("EmailContentActivity", "id = " + id +"  mailto = " +  mailto
				+ "  sentdata = " + sentdata );
		Log.v("EmailContentActivity", 
				"  subject = " + subject +"   content = " + content
				);

		init(id, mailto, sentdata, img, subject, content,img1);
	}

	@SuppressWarnings("deprecation")
	private void init(int id, String mailto, String sentdata, final byte[] img,
			String subject, String content,final byte[] img1) {


		mail_from = (TextView) findViewById(R.id.mail_from);
		email_subject = (TextView) findViewById(R.id.email_subject);
		tvtime2=(TextView)findViewById(R.id.tvtime2);
		tvtime = (TextView)findViewById(R.id.tvtime);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_left = (Button) findViewById(R.id.btn_left);
		ImageView zoomImg1 = (ImageView)findViewById(R.id.div_main);
		ImageView zoomImg2 = (ImageView)findViewById(R.id.div_main1);
		final LinearLayout linid=(LinearLayout)findViewById(R.id.linid);
		final LinearLayout linid1=(LinearLayout)findViewById(R.id.linid1);

		mail_from.setText(mailto);

		email_subject.setText(subject);		
		tvtime.setText(content);
		tvtime2.setText(content);
		// img must be non-null for img.length; decodeByteArray returns null for bytes that are not
		// a decodable image, and that null hides the row below.
		final Bitmap bmp = BitmapFactory.decodeByteArray(img, 0, img.length);
		
		final Bitmap bmp1 = BitmapFactory.decodeByteArray(img1, 0, img1.length);
		zoomImg1.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.v("ZoomImageView","jump into imagedo class    1");
				Intent intent = new Intent();
				// Passes the original bytes, not the decoded Bitmap, so ImageDo decodes its own
				// copy.
				intent.putExtra("bitmap1", img);
				intent.setClass(EmailContentActivity.this, ImageDo.class);
				startActivity(intent);
			}
		});
		
		if (bmp != null) {
			zoomImg1.setImageBitmap(bmp);
			Log.v("ZoomImageView","zoomimg1 add success");
		}else{
			// GONE also frees the space the image row would take in the layout.
			linid.setVisibility(View.GONE);
			Log.v("ZoomImageView","bmp=null in emailcontent");
		}
		if (bmp1 != null) {
			zoomImg2.setImageBitmap(bmp1);
			Log.v("ZoomImageView","zoomimg2 add success");
		}else{
			linid1.setVisibility(View.GONE);
			Log.v("ZoomImageView","bmp=null");
		}
		zoomImg2.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				Log.v("ZoomImageView","jump into imagedo class   2");
				Intent intent = new Intent();
				intent.putExtra("bitmap2", img1);
				intent.setClass(EmailContentActivity.this, ImageDo.class);
				startActivity(intent);
			}
		});
		btn_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Both buttons only close this screen.
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}	
}
