/*
 * Runs the login screen, with phone and password fields plus links to password recovery and
 * registration. Submitting with the network up checks both fields and runs AsyncLoginHandler,
 * which calls CoreRequest.login off the main thread. On status "1" the screen returns RESULT_OK
 * with the entered phone under "name", notifies AskmeBaUtils and closes. Otherwise it shows the
 * server's message. An incoming "name" extra prefills the phone field.
 */
package com.beltebex.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltebex.bean.MemberItem;
import com.beltebex.data.AskmeBaUtils;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;

public class LoginActivity extends BaseActivity {
	
	private static final String TAG = "loginscreen";

	EditText phone;
	EditText pwd;
	Button login;
	TextView findPwd;
	TextView regNow;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_screen_layout);
		initView();
		// Read after initView, because the phone field must be bound before it can be prefilled.
		String name = getIntent().getStringExtra("name");
		if(!Utils.isEmptyString(name)) {
			phone.setText(name);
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

	private void initLoginView() {
		phone = (EditText) findViewById(R.id.phone_edit);
		pwd = (EditText) findViewById(R.id.pwd_edit);
		login = (Button)findViewById(R.id.enter_btn);
		login.setOnClickListener(this);
		findPwd = (TextView) findViewById(R.id.find_pwd);
		findPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		findPwd.setOnClickListener(this);
		regNow = (TextView) findViewById(R.id.reg_now);
		regNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		regNow.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		super.initView();
		rightText.setVisibility(View.INVISIBLE);
		titleText.setText(getString(R.string.login_text));
		initLoginView();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.enter_btn:
			if (!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
			} else {
				actionLogin();
			}
			break;
		case R.id.find_pwd:
			// Recovery opens on top of this screen, so the login screen is still there when the
			// user comes back.
			Intent intent = new Intent(this, FindBackPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.reg_now:
			actoinRegister();
			break;

		default:
			break;
		}
	}
	
	private void actoinRegister() {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
		// Registration replaces this screen: finishing removes login from the back stack.
		finish();
	}
	
	private class AsyncLoginHandler extends AsyncTask<Void, Void, MemberItem> {
		
		String mob,pwd;
		public AsyncLoginHandler(String mob,String pwd) {  
	         this.mob = mob;
	         this.pwd = pwd;
	     }  
		
		@Override
		protected MemberItem doInBackground(Void... params) {
			CoreRequest req = CoreRequest.getinstance(LoginActivity.this);
			return req.login(mob,pwd);
		}
		
		@Override
		protected void onPostExecute(MemberItem result) {
			super.onPostExecute(result);
			// The dialog is dismissed before the result is checked, so a null result simply ends
			// with no message.
			dismissProdialog();
			if(result != null) {
				if(result.getStatus().equals("1")) {
					showToast(getString(R.string.login_success));
					Intent intent = new Intent();
					// Returns the trimmed phone as it reads in the field when the login completes.
					intent.putExtra("name", phone.getText().toString().trim());
					setResult(Activity.RESULT_OK, intent);
					AskmeBaUtils.getInstance(LoginActivity.this).callbackLogin(true);
					finish();
				}else {
					showToast(result.getMsg());
				}
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.login_ongoing));
		}

	}
	
	private void actionLogin() {
		String mobstring = phone.getText().toString().trim();
		String pwdstring = pwd.getText().toString().trim();
		// The phone is checked before the password, and only the first empty field is reported.
		if(Utils.isEmptyString(mobstring)) {
			showToast("请输入手机号");
		}else if(Utils.isEmptyString(pwdstring)) {
			showToast("请输入密码");
		}else {
		   AsyncLoginHandler loginer = new AsyncLoginHandler(mobstring,pwdstring);
		   loginer.execute();
		}
	}

}
