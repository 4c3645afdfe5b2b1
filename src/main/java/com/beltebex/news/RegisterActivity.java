/*
 * Registers a member by phone number, SMS code and password. The acquire-code link runs
 * Getsmscode, and on status "1" the 60-second timer locks that link while it counts down. The
 * register button checks the fields in a fixed order, toasting only the first failure, and then
 * runs AsyncWorker. On status "1" it stores the token and login name in NewsPreference, reports
 * the login to AskmeBaUtils and returns the phone number with RESULT_OK. Both tasks show a
 * progress dialog before they run and dismiss it when they finish.
 */
package com.beltebex.news;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.beltebex.bean.MemberItem;
import com.beltebex.bean.StatusItem;
import com.beltebex.data.AskmeBaUtils;
import com.beltebex.data.NewsPreference;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;

public class RegisterActivity extends BaseActivity{
	
	TextView acquireCode;
	TextView loginNow;
	EditText phone;
	EditText code;
	EditText pwd;
	EditText againPwd;
	Button register;
	
	/**
	 * 60 seconds in milliseconds; with the 1000 ms interval the timer ticks about once per second.
	 */
	private static final long TIMEOUT = 60*1000;
	
	/**
	 * Created together with the activity but started only after a successful code request. It is
	 * cancelled in onDestroy so its callbacks stop updating the views once the screen is gone.
	 */
	CountDownTimer timer = new CountDownTimer(TIMEOUT,1000) {
		
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, rounded down: 59,400 ms shows as 59.
			long tim = millisUntilFinished/1000;
			acquireCode.setText(String.format(getString(R.string.getting_code),tim));
			// Disabling the link on every tick blocks a second code request during the countdown;
			// onFinish re-enables it with the resend text.
			acquireCode.setEnabled(false);
		}
		
		@Override
		public void onFinish() {
			acquireCode.setText(R.string.resend);
			acquireCode.setEnabled(true);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_screen_layout);
		initView();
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
	protected void initView(){
		super.initView();
		titleText.setText(getString(R.string.member_register));
		rightText.setVisibility(View.INVISIBLE);
		phone = (EditText) findViewById(R.id.phone_edit);
		againPwd = (EditText) findViewById(R.id.confirm_pwd_edit);
		pwd = (EditText) findViewById(R.id.pwd_edit);
		code = (EditText) findViewById(R.id.code_edit);
		register = (Button) findViewById(R.id.reg_btn_i);
		register.setOnClickListener(this);
		loginNow = (TextView) findViewById(R.id.login_now);
		loginNow.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		loginNow.setOnClickListener(this);
		acquireCode = (TextView) findViewById(R.id.acquire_code);
		acquireCode.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// The base class handles the click first; the switch then acts only on the three ids
		// registered in initView.
		super.onClick(view);
		switch (view.getId()) {
		case R.id.acquire_code:
			actionSmscode();
			break;
		case R.id.reg_btn_i:
			// Only registration checks connectivity here; the code request is sent without this
			// check.
			if(!Utils.isNetworkAvailable(this)){
				showToast(getString(R.string.network_invalid));
				}else{
			actionRegister();
			}
			break;
		case R.id.login_now:
			actionLogin();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Finishing here means that leaving the login screen does not return to registration.
	 */
	private void actionLogin(){
		Intent intent=new Intent(this,LoginActivity.class);
		startActivity(intent);
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}
	
	private void actionSmscode(){
		String mob = phone.getText().toString().trim();
		// Only emptiness is checked before asking for a code; the Utils.isPhone format check is
		// applied only on register.
		if (Utils.isEmptyString(mob)){
			showToast(getString(R.string.please_input_phone));
		}else{
			Getsmscode getsms = new Getsmscode(mob);
			getsms.execute();
		}
	}
	
	private void actionRegister(){
		String mob = phone.getText().toString().trim();
		String mobcode = code.getText().toString().trim();
		String psw = pwd.getText().toString().trim();
		String againpsw = againPwd.getText().toString().trim();
		// Each check runs only when all earlier ones passed, so the user sees just the first
		// problem. For example, a valid phone with an empty code shows please_input_code even when
		// both password fields are empty too.
		if (Utils.isEmptyString(mob)){
			showToast(getString(R.string.please_input_phone));
		}else if (!Utils.isPhone(mob)){
			showToast(getString(R.string.phone_limit));
		}else if (Utils.isEmptyString(mobcode)){
			showToast(getString(R.string.please_input_code));
		}else if (Utils.isEmptyString(psw)){
			showToast(getString(R.string.please_input_pwd));
		}else if (Utils.isEmptyString(againpsw)){
			showToast(getString(R.string.please_confirm_pwd));
		}else if (!psw.equals(againpsw)){
			showToast(getString(R.string.pwd_unsame));
		}else if (!Utils.testPwd(psw)){
			showToast(getString(R.string.pwd_limit));
		}else{
			// againpsw equals psw at this point, so passing the confirmation is the same as
			// passing the password.
			AsyncWorker work = new AsyncWorker(mob, mobcode, againpsw);
			work.execute();
		}
	}
	
	private class AsyncWorker extends AsyncTask<Void, Void, MemberItem>{
		String mob,code,pwd;

		public AsyncWorker(String mob, String code, String pwd) {
			this.mob = mob;
			this.code = code;
			this.pwd = pwd;
		}
		@Override
		protected MemberItem doInBackground(Void... params) {
			CoreRequest req = CoreRequest.getinstance(RegisterActivity.this);
			return req.registerMember(mob,code,pwd);
		}
		@Override
		protected void onPostExecute(MemberItem result) {
			super.onPostExecute(result);
			dismissProdialog();
			// With a null result the task only dismisses the dialog and shows no toast.
			if (result != null){
				// Status "1" means success. Any other status shows the server's message and keeps
				// the form open.
				if (result.getStatus().equals("1")){
					NewsPreference pref = NewsPreference.getinstance(RegisterActivity.this);
					pref.setToken(result.getToken());
					pref.setLoginName(mob);
					pref.setLoginState(true);
					AskmeBaUtils.getInstance(RegisterActivity.this).callbackLogin(true);
					Intent intent=new Intent();
					// The returned name is read again from the phone field, not taken from mob, so
					// it is that field's trimmed text when the task finishes.
					intent.putExtra("name", phone.getText().toString().trim());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}else{
					showToast(result.getMsg());
				}
			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.register_ongoing));
		}
	}
	
	private class Getsmscode extends AsyncTask<Void, Void, StatusItem>{
		
		String mob;
		public Getsmscode(String mob) {
			this.mob = mob;
		}
		
		@Override
		protected StatusItem doInBackground(Void... arg0) {
			CoreRequest req = CoreRequest.getinstance(RegisterActivity.this);
			return req.getSmsCode(mob);
		}
		
		@Override
		protected void onPostExecute(StatusItem result) {
			super.onPostExecute(result);
			dismissProdialog();
			// A null result is treated as a failed request and gets a generic failure toast.
			if (result == null){
				showToast(getString(R.string.acquire_code_fail));
			}else{
				if (result.getStatus().equals("1")){
					// Starting the timer disables the acquire-code link for the next 60 seconds.
					timer.start();
				}else{
					showToast(result.getMsg());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.acquire_ongoing));
		}
	}
}
