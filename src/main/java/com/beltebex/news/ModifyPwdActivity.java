/*
 * Screen for changing a password: it reads a phone number and a new password entered twice, checks
 * them in a fixed order, and sends them through CoreRequest.modifyPwd on a background task.
 * onClick runs the checks and starts ModifyPwdTask only when every check passes. The task shows a
 * progress dialog before the request and closes it afterwards. It closes the screen only when the
 * returned status is "1".
 */
package com.beltebex.news;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.beltebex.bean.MemberItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.util.Utils;

public class ModifyPwdActivity extends BaseActivity {
	private final static String TAG = "ModifyPwdActivity";
	
	EditText phone_edit, new_pwd_edit, again_pwd_edit;
	Button acitonBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_pwd);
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
		titleText.setText(getString(R.string.modify_pwd));
		rightText.setVisibility(View.INVISIBLE);
		phone_edit = (EditText) findViewById(R.id.phone_edit);
		new_pwd_edit = (EditText) findViewById(R.id.new_pwd_edit);
		again_pwd_edit = (EditText) findViewById(R.id.again_pwd_edit);
		acitonBtn = (Button) findViewById(R.id.enter_btn);
		// Passing this means the activity itself is the click listener, so the button press
		// arrives in onClick below.
		acitonBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own view ids first; only the confirm button is handled here.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.enter_btn: {
			// The network is checked before any field, so an offline user sees only the network
			// message. The break skips all validation.
			if (!Utils.isNetworkAvailable(this)) {
				showToast(getString(R.string.network_invalid));
				break;
			}
			// All three values are trimmed, so leading or trailing spaces in a password are
			// dropped before the two entries are compared and before the request is sent.
			String mob = phone_edit.getText().toString().trim();
			String pwd = new_pwd_edit.getText().toString().trim();
			String againPwd = again_pwd_edit.getText().toString().trim();
			// Only the first failing check shows a toast. For example, a filled phone number with
			// a password that fails testPwd shows pwd_limit, and the confirmation field is never
			// looked at.
			if (Utils.isEmptyString(mob)) {
				showToast(getString(R.string.please_input_phone));
			} else if (Utils.isEmptyString(pwd)) {
				showToast(getString(R.string.please_input_pwd));
			} else if (!Utils.testPwd(pwd)) {
				showToast(getString(R.string.pwd_limit));
			} else if (Utils.isEmptyString(againPwd)) {
				showToast(getString(R.string.please_confirm_pwd));
			} else if (!pwd.equals(againPwd)) {
				showToast(getString(R.string.pwd_unsame));
			} else {
				ModifyPwdTask findback = new ModifyPwdTask(this, mob, pwd);
				findback.execute();
			}
			break;
		}
		default:
			break;
		}

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public class ModifyPwdTask extends AsyncTask<Void, Void, MemberItem> {
		String mob, pwd;
		private Context context;

		public ModifyPwdTask(Context context, String mob, String pwd) {
			this.context = context;
			this.mob = mob;
			this.pwd = pwd;
		}

		@Override
		protected MemberItem doInBackground(Void... params) {
			CoreRequest request = CoreRequest.getinstance(context);
			MemberItem items = request.modifyPwd(mob, pwd);
			try {
				// The 300 ms pause follows the request, so it only delays the result. An
				// interruption is logged and the result is still returned.
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return items;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showProgressDialog(getString(R.string.modify_pwd_ongoing));
		}

		@Override
		protected void onPostExecute(MemberItem result) {
			super.onPostExecute(result);
			dismissProdialog();
			// A null result closes the dialog with no message. Any status other than "1" shows the
			// failure toast and keeps the screen open.
			if (null != result) {
				if (result.getStatus().equals("1")) {
					showToast(getString(R.string.modify_pwd_success));
					finish();
				} else {
					showToast(getString(R.string.modify_pwd_fail));
				}
			}
		}
	}
}
