/*
 * Shows one question and its reply, fetched by the "itemid" extra of the launching Intent.
 * onCreate reads the extras and starts an AcquireTask, which runs the request off the UI thread
 * while the loading panel covers the main layout. A result whose status is "0" opens LoginActivity
 * for a result, and a RESULT_OK return from it fetches the same item again. Any other non-null
 * result fills the title, content, reply and two time fields.
 */
package com.beltebex.news;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltebex.bean.ReplyItem;
import com.beltebex.data.NewsPreference;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;

public class AskmeReplyActivity extends BaseActivity {
	private final static String TAG = "AskmeReplyListActivity";
	/**
	 * Shared by jumpLogin and onActivityResult, so a finished login leads back to a refetch of
	 * this item.
	 */
	private static final int REQ_REPLY_INFO=100;

	LinearLayout mainLayout;
	LinearLayout loading;
	boolean fromPush;
	String itemid;
	
	TextView title,content,commitTime,replyContent,replyTime;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reply_list);
		
		initView();
		fromPush = getIntent().getBooleanExtra("fromPush", false);
		// Kept in a field so onActivityResult can fetch the same item again after a login.
		itemid = getIntent().getStringExtra("itemid");
		String titlestr = getIntent().getStringExtra("title");
		// Runs after initView, so the Intent's title replaces the default reply title set there.
		titleText.setText(titlestr);
		
		// With no connection no task starts, and the main layout shows whatever the layout file
		// holds.
		if(!Utils.isNetworkAvailable(this)){
			showToast(getString(R.string.network_invalid));
			loading.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
		}else{
			AcquireTask task = new AcquireTask(this,itemid);
			task.execute();
			
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		onUmengEventResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		onUmengEventPause(this);
	}

	@Override
	protected void initView() {
		super.initView();
		titleText.setText(getString(R.string.reply));
		rightText.setVisibility(View.INVISIBLE);
		mainLayout = (LinearLayout) findViewById(R.id.main);
		title = (TextView)findViewById(R.id.title_text);
		content = (TextView)findViewById(R.id.content);
		commitTime = (TextView)findViewById(R.id.commit_time);
		replyContent = (TextView)findViewById(R.id.reply_content);
		replyTime = (TextView)findViewById(R.id.reply_time);
		loading = (LinearLayout) findViewById(R.id.loading);

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the login screen triggers a refetch; a cancelled login leaves the
		// page as it was.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
				case REQ_REPLY_INFO:{
					AcquireTask task = new AcquireTask(this,itemid);
					task.execute();
				}
				break;
	
				default:
				break;
			}
		}
	}
	/**
	 * Inner class, so it reaches the activity's views and startActivityForResult directly.
	 * onPreExecute and onPostExecute run on the UI thread, doInBackground does not.
	 */
	public class AcquireTask extends AsyncTask<Void, Void, ReplyItem> {
		private Context context;
		private String itemid;
	
		public AcquireTask(Context context, String itemid) {
			this.context = context;
			this.itemid = itemid;
		}
	
		@Override
		protected ReplyItem doInBackground(Void... arg0) {
			CoreRequest nr = CoreRequest.getinstance(context);
			
			ReplyItem items = nr.getAskmeReply(itemid);
			try {
				// Holds the result back 300 ms after the request returns. An interrupt only prints
				// the stack trace, and the result is still returned.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading.setVisibility(View.VISIBLE);
			mainLayout.setVisibility(View.GONE);
		}
	
		/**
		 * Passes the stored login name as the "name" extra. The login result comes back to the
		 * enclosing activity's onActivityResult under REQ_REPLY_INFO.
		 */
		private void jumpLogin(String loginname){
			Intent intent = new Intent(context, LoginActivity.class);
			intent.putExtra("name", loginname);
			startActivityForResult(intent, REQ_REPLY_INFO);
		}

		@Override
		protected void onPostExecute(ReplyItem result) {
			super.onPostExecute(result);
			loading.setVisibility(View.GONE);
			mainLayout.setVisibility(View.VISIBLE);
	
			if (result != null) {
				if (result.getStatus().equals("0")) {
					Toast.makeText(context,context.getString(R.string.hasnot_login2), Toast.LENGTH_SHORT).show();
					NewsPreference newsPref = NewsPreference.getinstance(AskmeReplyActivity.this);
					jumpLogin(newsPref.getLoginName());
					
				} else {
					title.setText(String.format(getString(R.string.title_format),result.getBt()));
					content.setText(String.format(getString(R.string.content_format),result.getContent()));
					replyContent.setText(String.format(getString(R.string.reply_content_format),result.getReply()));
	
					if (result.getAddtime() != null) {
						// The time string is parsed as a decimal long and multiplied by 1000
						// before Utils.formatTime applies the pattern, so "1000" becomes 1000000.
						commitTime.setText(String.format(getString(R.string.commit_time_format), Utils.formatTime(Long.parseLong(result.getAddtime())*1000,"yyyy-MM-dd HH:mm:ss")));
					} else {
						commitTime.setText(String.format(getString(R.string.commit_time_format), getString(R.string.nodata)));
					}
					if (result.getEdittime() != null) {
						replyTime.setText(String.format(getString(R.string.reply_time_format), Utils.formatTime(Long.parseLong(result.getEdittime())*1000,"yyyy-MM-dd HH:mm:ss")));
					} else {
						replyTime.setText(String.format(getString(R.string.reply_time_format), getString(R.string.nodata)));
					}
				}
			}
	
		}
	}
}
