/*
 * Supplies email rows to a list view: each row shows the sender's bracketed part, the sent date
 * minus its last three characters and a shortened subject. A new row caches its three text views
 * in a holder stored as the view's tag, and a recycled row reuses that holder. Tapping a row sets
 * readid to 1 for that email's id through the content provider, then opens EmailContentActivity
 * with the email's fields in a Bundle.
 */
package com.dalletro.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalletro.email.EmailContent;
import com.dalletro.email.shoujianxiang.EmailContentActivity;
import com.dalletro.eniture.R;

import java.util.List;

public class AllMailAdapter extends BaseAdapter {
	private Context mContext;
	private Uri uri = Uri.parse("content://com.emailcontentprovider");
	private List<EmailContent> allEmailCont;

	public AllMailAdapter(Context context, List<EmailContent> allEmailCont) {
		this.mContext = context;
		this.allEmailCont = allEmailCont;
	}

	/**
	 * Replaces the list without notifying observers; the list view redraws after
	 * notifyDataSetChanged is called.
	 */
	public void setData(List<EmailContent> allEmailCont) {
		this.allEmailCont = allEmailCont;
	}

	@Override
	public int getCount() {
		return allEmailCont.size();
	}

	@Override
	public Object getItem(int position) {
		return allEmailCont.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			final EmailContent emailContent = allEmailCont.get(position);
			HolderView holder;
			// Only a new row is inflated and has its text views looked up; a recycled row takes
			// its holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.email_box_item, null);
				holder = new HolderView();
				holder.email_from = (TextView) convertView
						.findViewById(R.id.email_from);
				holder.email_sentdate = (TextView) convertView
						.findViewById(R.id.email_sentdate);
				holder.email_subject = (TextView) convertView
						.findViewById(R.id.email_subject);
				convertView.setTag(holder);
			} else {
				holder = (HolderView) convertView.getTag();
			}
			// Keeps the text from the first '<' through the first '>'; with no '<' in mailto,
			// substring throws and the catch returns the view without binding the rest of the row.
			String signInfo = emailContent.getMailto().substring(
					emailContent.getMailto().indexOf("<"),
					emailContent.getMailto().indexOf(">") + 1);
			
			// A bracketed part over 19 characters shows its first 17 plus "...>", so 25 characters
			// become 21.
			if (signInfo.length() > 19) {
				holder.email_from
						.setText(signInfo.subSequence(0, 17) + "...>");
			} else {
				holder.email_from.setText(signInfo);
			}
			
			// Drops the last three characters, so a 19-character value shows as 16.
			String sentDate = emailContent.getSentdata().substring(0, emailContent.getSentdata().length()-3);
			holder.email_sentdate.setText(sentDate);
			String subject = emailContent.getSubject();
			// A subject over 12 characters shows its first 12 plus "....", so 20 characters become
			// 16.
			holder.email_subject.setText(subject.length() > 12
					? subject.substring(0, 12) + "...."
					: subject);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 改变已读标记字段
					ContentValues values = new ContentValues();
					values.put("readid", 1);
					// Marks the email read before opening it; the readid put in the Bundle below
					// still comes from the in-memory object, so it is the value from before this
					// click.
					mContext.getContentResolver().update(uri, values, "id=?", new String[]{emailContent.getId()+""});
					
					// 跳转到详细邮件内容页面
					Intent intent = new Intent(mContext,
							EmailContentActivity.class);
					Bundle bundle = new Bundle();
					
					bundle.putInt("id", emailContent.getId());
					bundle.putString("mailto", emailContent.getMailto());
					bundle.putString("sentdata", emailContent.getSentdata());
					bundle.putByteArray("img", emailContent.getImg());
					bundle.putString("subject", emailContent.getSubject());
					bundle.putString("content", emailContent.getContent());
					bundle.putInt("readid", emailContent.getReadid());
					bundle.putByteArray("img1", emailContent.getImg1());
					
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
		} catch (Exception e) {
		}
		return convertView;
	}

	class HolderView {
		public TextView email_from;
		public TextView email_sentdate;
		public TextView email_subject;
	}
}
