/*
 * Runs the password recovery flow. The user enters a phone number and requests a verification
 * code, then enters the code and a new password twice and submits. Each request goes through
 * CoreRequest in an AsyncTask, which shows a progress dialog before the call and dismisses it
 * after. A successful code request reveals the password row and starts a 60-second countdown that
 * keeps the resend link disabled. Typing a code unlocks the password fields. A successful reset
 * shows a toast and closes the screen; failures show a message and leave the form as it was.
 */
package com.beltebex.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beltebex.bean.StatusItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;

public class FindBackPwdActivity extends BaseActivity {
	private static final String TAG = "FindBackPwdActivity";
	/**
	 * Countdown length in milliseconds; the timer ticks once every 1000 ms.
	 */
	private static final long TIMEOUT = 60000;

	EditText phone_edit;
	EditText vertify_code_edit;
	EditText new_pwd_edit;
	EditText again_new_pwd_edit;
	Button acitonBtn;
	TextView acquireCode;

	LinearLayout pwdLayout;
	LinearLayout againPwdLayout;

	/**
	 * Created with the activity but started only after a code request succeeds. onDestroy cancels
	 * it and clears the field.
	 */
	CountDownTimer timer = new CountDownTimer(TIMEOUT, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, truncated: 42,700 ms remaining shows 42.
			long time = millisUntilFinished / 1000;
			acquireCode.setText(String.format(
					getString(R.string.getting_code), time));
			// Disabling on every tick keeps the link unclickable for the whole countdown.
			acquireCode.setEnabled(false);
		}

		@Override
		public void onFinish() {
			// Re-enables the link so another code can be requested.
			acquireCode.setText(R.string.resend);
			acquireCode.setEnabled(true);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_back_pwd);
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
	protected void initView() {
		super.initView();

		titleText.setText(getString(R.string.find_back_text));
		rightText.setVisibility(View.INVISIBLE);

		phone_edit = (EditText) findViewById(R.id.phone_edit);
		vertify_code_edit = (EditText) findViewById(R.id.code_edit);
		acquireCode = (TextView) findViewById(R.id.acquire_code);
		acquireCode.setOnClickListener(this);
		pwdLayout = (LinearLayout) findViewById(R.id.pwd_layout);
		againPwdLayout = (LinearLayout) findViewById(R.id.again_pwd_layout);
		new_pwd_edit = (EditText) pwdLayout.findViewById(R.id.new_pwd_edit);
		again_new_pwd_edit = (EditText) againPwdLayout
				.findViewById(R.id.again_new_pwd_edit);
		acitonBtn = (Button) findViewById(R.id.enter_btn);
		acitonBtn.setOnClickListener(this);

		// Both password fields start disabled; the watcher below switches them on and off.
		new_pwd_edit.setEnabled(false);
		again_new_pwd_edit.setEnabled(false);

		// password fields are only editable once a verification code is entered
		vertify_code_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the code disables the fields again, but any password text already typed
				// stays in them.
				if (s.length() == 0) {
					new_pwd_edit.setEnabled(false);
					again_new_pwd_edit.setEnabled(false);
				} else {
					new_pwd_edit.setEnabled(true);
					again_new_pwd_edit.setEnabled(true);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// A code request checks only the phone number; the code and password fields are not looked
		// at here.
		if (v.getId() == R.id.acquire_code) {
			if(!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
			} else {
				String mob = phone_edit.getText().toString().trim();
				if(Utils.isEmptyString(mob)) {
					showToast(getString(R.string.please_input_phone));
				}else {
					AcquireCodeTask acquirecode = new AcquireCodeTask(this,mob);
					acquirecode.execute();
				}
			}
		} else if (v.getId() == R.id.enter_btn) {
			if(!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
			} else {
				String mob = phone_edit.getText().toString().trim();
				String code = vertify_code_edit.getText().toString().trim();
				String pwd = new_pwd_edit.getText().toString().trim();
				String againpwd = again_new_pwd_edit.getText().toString().trim();
				// Checks run in this order and only the first failure is reported. For example, a
				// non-empty password that fails testPwd shows pwd_limit even when the confirmation
				// is empty.
				if(Utils.isEmptyString(mob)) {
					showToast(getString(R.string.please_input_phone));
				}else if(Utils.isEmptyString(code)) {
					showToast(getString(R.string.please_input_code));
				}else if(Utils.isEmptyString(pwd)) {
					showToast(getString(R.string.please_input_pwd));
				}else if(!Utils.testPwd(pwd)) {
					showToast(getString(R.string.pwd_limit));
				}else if(Utils.isEmptyString(againpwd)) {
					showToast(getString(R.string.please_confirm_pwd));
				}else if(!pwd.equals(againpwd)) {
					showToast(getString(R.string.pwd_unsame));
				}else {
					FindBackPwdTask findback = new FindBackPwdTask(this,mob,code,pwd);
					findback.execute();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks from updating the views of the destroyed screen.
		timer.cancel();
		timer = null;
	}
	
	public class AcquireCodeTask extends AsyncTask<Void, Void, StatusItem> {
		private Context context;
		private String mob;

		public AcquireCodeTask(Context context,String mob) {
			this.context = context;
			this.mob = mob;
		}

		@Override
		protected StatusItem doInBackground(Void... arg0) {
			CoreRequest request = CoreRequest.getinstance(context);
			StatusItem items = request.getBackPwdVertifyCode(mob);
			try {
				// Keeps the dialog up 300 ms beyond the request.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.acquire_ongoing));
		}

		@Override
		protected void onPostExecute(StatusItem result) {
			super.onPostExecute(result);
			dismissProdialog();
			// A null result dismisses the dialog and shows nothing else.
			if (result != null) {
				// Status "1" means the code was sent. Any other status shows the server's message
				// and leaves the countdown idle.
				if(result.getStatus().equals("1")) {
					pwdLayout.setVisibility(View.VISIBLE);
					if (timer != null) timer.start(); // null once the screen is destroyed
				}else {
					showToast(result.getMsg());
				}
			}
		}
	}

	public class FindBackPwdTask extends AsyncTask<Void, Void, StatusItem> {
		private Context context;
		private String mob;
		private String code;
		private String pwd;

		public FindBackPwdTask(Context context, String mob, String code,
				String pwd) {
			this.context = context;
			this.mob = mob;
			this.code = code;
			this.pwd = pwd;
		}

		@Override
		protected StatusItem doInBackground(Void... arg0) {
			CoreRequest request = CoreRequest.getinstance(context);
			StatusItem items = request.getBackPwd(mob, code, pwd);
			try {
				// Same 300 ms hold as the code request.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.find_pwd_ongoing));
		}

		@Override
		protected void onPostExecute(StatusItem result) {
			super.onPostExecute(result);
			dismissProdialog();
			if (result != null) {
				// On failure this shows the fixed find_pwd_fail text rather than the server
				// message, unlike AcquireCodeTask.
				if (result.getStatus().equals("1")) {
					showToast(getString(R.string.find_pwd_success));
					finish();
				} else {
					showToast(getString(R.string.find_pwd_fail));
				}
			}
		}
	}
}
