/*
 * Runs the submission feature's three network jobs for the UI: posting a filled-in form, fetching
 * an HTML notice into a TextView, and loading a paged list into a pull-to-refresh list. Each
 * public start method launches an AsyncTask. Its doInBackground calls CoreRequest through a
 * private helper, and its onPostExecute updates the views and reports the outcome to the optional
 * listener. startCommit and startQuery first check the saved login state, and when the user is
 * logged out they open LoginActivity instead. The single shared instance keeps the current page
 * number and the loaded items between queries, and clearList resets both.
 */
package com.beltebex.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.beltebex.bean.AskmeCell;
import com.beltebex.bean.AskmeData;
import com.beltebex.bean.StatusItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.news.LoginActivity;
import com.beltebex.news.R;
import com.beltebex.util.HtmlImageGetter;
import com.beltebex.util.Utils;
import com.beltebex.view.AskmeListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开信模块
 * 
 */
public class AskmeBaUtils {

	private final String TAG = "AskmeBaUtils";
	/**
	 * The shared instance is created once by getInstance with the first caller's Context, and the
	 * Contexts passed on later calls are ignored.
	 */
	static AskmeBaUtils askmeBa;
	Context context;
	private CoreRequest request;
	/**
	 * Holds the rows shown in the list. A pull from the start replaces it with the server's list,
	 * and a pull from the end appends to it.
	 */
	private List<AskmeCell> newsItems = new ArrayList<AskmeCell>();
	/**
	 * The last page that loaded successfully. It is 1 after construction or clearList and only
	 * grows when a pull from the end returns items.
	 */
	int PAGE_INDEX = 1;
	AskmeStateListener stateListener;

	/**
	 * These codes are sent to the server as the submission type, and getNotice also uses them to
	 * choose which notice to fetch.
	 */
	public static final String WANT_ASK_TYPE = "2"; // 我要提问
	public static final String WANT_COMPLAIN_TYPE = "3"; // 我要投诉
	public static final String WANT_SUGGEST_TYPE = "4"; // 我要建议

	/**
	 * The callback methods below tell the listener set by setAskmeListener; with none set, they do
	 * nothing.
	 */
	public interface AskmeStateListener {
		public void onLogin(boolean need);

		public void tokenState(boolean correct);

		public void commentState(boolean success);
	}

	private AskmeBaUtils(Context context) {
		this.context = context;
		request = CoreRequest.getinstance(context);
	}

	public static AskmeBaUtils getInstance(Context context) {
		if (askmeBa == null) {
			askmeBa = new AskmeBaUtils(context);
		}
		return askmeBa;
	}

	public void setAskmeListener(AskmeStateListener l) {
		this.stateListener = l;
	}

	/**
	 * Opens the login screen and passes the stored user name as the name extra.
	 */
	private void jumpLogin(String userName) {
		Intent myIntent = new Intent(context, LoginActivity.class);
		myIntent.putExtra("name", userName);
		context.startActivity(myIntent);
	}

	/**
	 * Adds this device's ID to the form values and posts them through CoreRequest. It blocks, so
	 * it is only called from a background task.
	 */
	private StatusItem commitData(String type, String title, String content,
			String name, String email, String tel) {
		String imei = Utils.getPhoneDeviceId(context);
		StatusItem status = request.commitAskme(type, title, content, name,
				email, tel, imei);
		return status;
	}

	/**
	 * Chooses the notice request by type code. Any other code returns null and makes no request.
	 */
	private String getNotice(String type) {
		String data = null;
		if (type.equals(WANT_SUGGEST_TYPE)) { // 获取我要建议公告
			data = request.getSuggestNotice();
		} else if (type.equals(WANT_ASK_TYPE)) { // 获取我要提问公告
			data = request.getAskNotice();
		} else if (type.equals(WANT_COMPLAIN_TYPE)) { // 获取我要投诉公告
			data = request.getComplainNotice();
		}
		return data;
	}

	/**
	 * 向我要提问某个模块提交数据
	 * 
	 * 
	 * @param type
	 * @param titleEdit
	 * @param contentEdit
	 * @param nameEdit
	 * @param emailEdit
	 * @param phoneEdit
	 */
	public void startCommit(String type, EditText titleEdit,
			EditText contentEdit, EditText nameEdit, EditText emailEdit,
			EditText phoneEdit) {
		// When the user is logged out, shows a toast and opens login; no request is made and the
		// form is left as it is.
		NewsPreference preferences = NewsPreference.getinstance(context);
		if (!preferences.getLoginState()) {
			Toast.makeText(context,
					context.getString(R.string.hasnot_login),
					Toast.LENGTH_SHORT).show();
			jumpLogin(preferences.getLoginName());
		} else {
			// The task reads the EditText values itself inside doInBackground.
			AsyncCommitContent acc = new AsyncCommitContent(context, type,
					titleEdit, contentEdit, nameEdit, emailEdit, phoneEdit);
			acc.execute();
		}
	}

	/**
	 * 获取我要提问的公告
	 * 
	 * @param activity
	 * @param type
	 * @param textview
	 */
	public void startAcquireNotice(Activity activity, String type,
			TextView textview) {
		AsyncAcquireNotice acc = new AsyncAcquireNotice(activity, type,
				textview);
		acc.execute();
	}

	/**
	 * A blocking network call, so run it off the UI thread, as the list task does.
	 */
	public AskmeData queryData(String type, int size, int page) {
		return request.myAskmeList(type, size, page);
	}

	public void startQuery(PullToRefreshListView listview,
			LinearLayout loading, LinearLayout empty, String type, int size,
			boolean isFirst) {
		NewsPreference preferences = NewsPreference.getinstance(context);
		if (!preferences.getLoginState()) {
			Toast.makeText(context,
					context.getString(R.string.hasnot_login),
					Toast.LENGTH_SHORT).show();
			jumpLogin(preferences.getLoginName());
		} else {
			// Passes the current PAGE_INDEX; the task then uses the list's pull mode to choose
			// between page 1 and the next page.
			AsyncAskmeBaWorker workder = new AsyncAskmeBaWorker(listview,
					loading, empty, context, type, size, PAGE_INDEX, isFirst);
			workder.execute();
		}

	}

	public void callbackLogin(boolean need) {
		if (stateListener != null)
			stateListener.onLogin(need);
	}

	public void callbackTokenState(boolean need) {
		if (stateListener != null)
			stateListener.tokenState(need);
	}

	public void callbackComment(boolean success) {
		if (stateListener != null)
			stateListener.commentState(success);
	}

	/**
	 * Call this before a fresh load so that stale items are not appended to and paging restarts
	 * from page 1.
	 */
	public void clearList() {
		PAGE_INDEX = 1;
		newsItems.clear();
	}

	/**
	 * Loads one page of the list. The pull mode captured at construction decides whether the
	 * result replaces newsItems or extends it.
	 */
	private final class AsyncAskmeBaWorker extends
			AsyncTask<Void, Void, AskmeData> {
		PullToRefreshListView listview;
		LinearLayout loading;
		Context context;
		String type;
		int size, index;
		private Mode pullState;
		boolean isFirst;
		LinearLayout empty;

		public AsyncAskmeBaWorker(PullToRefreshListView listview,
				LinearLayout loading, LinearLayout empty, Context context,
				String type, int size, int index, boolean isFirst) {
			// The mode is read when the task is built, so it reflects the gesture that started
			// this refresh.
			this.pullState = listview.getCurrentMode();
			this.listview = listview;
			this.loading = loading;
			this.context = context;
			this.type = type;
			this.size = size;
			this.index = index;
			this.isFirst = isFirst;
			this.empty = empty;
		}

		@Override
		protected AskmeData doInBackground(Void... params) {
			// Example: with PAGE_INDEX 3, a pull from the start requests page 1 and a pull from
			// the end requests page 4; any other mode requests page 3.
			int page = index;
			if (pullState == Mode.PULL_FROM_START) {
				page = 1;
			} else if (pullState == Mode.PULL_FROM_END) {
				Utils.LOG(TAG, "上拉列表模式");
				page = page + 1;
			}
			AskmeData data = queryData(type, size, page);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Only the first load hides the list behind the loading view. Later refreshes keep the
			// list visible under the pull indicator.
			if (isFirst) {
				loading.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				empty.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(AskmeData result) {
			super.onPostExecute(result);
			// Turns pulling back on at both ends after every load.
			listview.setMode(Mode.BOTH);
			if (isFirst) {
				loading.setVisibility(View.GONE);
				listview.setVisibility(View.VISIBLE);
			}
			// A null result still reports the token as correct, and ends the refresh.
			if (result == null) {
				loading.setVisibility(View.GONE);
				empty.setVisibility(View.VISIBLE);
				listview.setVisibility(View.GONE);
				callbackTokenState(true);
				listview.onRefreshComplete();
			} else {
				NewsPreference preferences = NewsPreference
						.getinstance(context);
				// Status 103 and status 104 both count as a successful answer, while 101 and 102
				// mean the token is gone. Any other status only ends the refresh.
				if (result.getStatus().equals("103")
						|| result.getStatus().equals("104")) {
					if (result.getResult() != null) {
						if (pullState == Mode.PULL_FROM_START) {
							if (!result.getResult().isEmpty()) {
								// A non-empty first page resets paging and takes the result's list
								// object itself, so later appends modify that same list.
								PAGE_INDEX = 1;
								newsItems.clear();
								newsItems = result.getResult();
							} else {
								// An empty first page clears the shown items but leaves PAGE_INDEX
								// unchanged.
								newsItems.clear();
							}
						} else if (pullState == Mode.PULL_FROM_END) {
							if (!result.getResult().isEmpty()) {
								// PAGE_INDEX only advances when the requested page had items, so
								// after an empty pull from the end the next pull asks for the same
								// page again.
								PAGE_INDEX++;
								newsItems.addAll(result.getResult());
							}
						}
					}
					if (newsItems.isEmpty()) {
						Toast.makeText(
								context,
								context.getString(R.string.temp_havent_commit_msg),
								Toast.LENGTH_SHORT).show();
						listview.setVisibility(View.GONE);
						empty.setVisibility(View.VISIBLE);
					} else {
						listview.setVisibility(View.VISIBLE);
						empty.setVisibility(View.GONE);
						// A new adapter is built on every load instead of notifying the old one.
						AskmeListAdapter adapter = new AskmeListAdapter(
								newsItems, context);
						listview.setAdapter(adapter);
						if (pullState == Mode.PULL_FROM_END) {
							if (PAGE_INDEX > 1) {
								// Scrolls to near the start of the newly added page using 10 rows
								// per page. With PAGE_INDEX 3, the selection is (3-1)*10+2 = 22.
								listview.getRefreshableView().setSelection(
										(PAGE_INDEX - 1) * 10 + 2);
							}
						}
					}
					callbackTokenState(true);
				} else if (result.getStatus().equals("101")) {
					Utils.LOG(TAG, "(101)token no found , login again -----------");
					Toast.makeText(context,
							context.getString(R.string.hasnot_login),
							Toast.LENGTH_SHORT).show();
					callbackTokenState(false);
					// Clearing the saved login state makes the next startCommit or startQuery go
					// to login too.
					preferences.setLoginState(false);
					jumpLogin(preferences.getLoginName());
				} else if (result.getStatus().equals("102")) {
					Utils.LOG(TAG, "(102)token no found , login again -----------");
					Toast.makeText(context,
							context.getString(R.string.hasnot_login2),
							Toast.LENGTH_SHORT).show();
					jumpLogin(preferences.getLoginName());
					// Same outcome as status 101 but with a different message, and the login
					// screen is opened before the state is cleared.
					preferences.setLoginState(false);
					callbackTokenState(false);
				}
				// Ends the pull indicator for every non-null result, including statuses it does
				// not recognize.
				listview.onRefreshComplete();
			}
		}

	}

	/**
	 * Fetches the notice for one type code and shows it in the TextView as HTML with clickable
	 * links and images.
	 */
	private final class AsyncAcquireNotice extends
			AsyncTask<Void, Void, String> {
		Activity context;
		String type;
		TextView textview;

		public AsyncAcquireNotice(Activity context, String type,
				TextView textview) {
			this.context = context;
			this.type = type;
			this.textview = textview;
		}

		@Override
		protected String doInBackground(Void... params) {
			String data = getNotice(type);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!Utils.isEmptyString(result)) {
				// The raw text is set first and then replaced by the parsed HTML, whose images
				// HtmlImageGetter loads for this same TextView.
				textview.setText(result);
				HtmlImageGetter imageGetter = new HtmlImageGetter(context,
						textview);
				textview.setMovementMethod(LinkMovementMethod.getInstance());
				textview.setText(Html.fromHtml(result, imageGetter,
						null));
			} else {
				// A notice that Utils.isEmptyString rejects produces the commit_fail toast, and
				// the TextView is left unchanged.
				Toast.makeText(context, context.getText(R.string.commit_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Submits the form for one type code and clears the fields when the server accepts it.
	 */
	private final class AsyncCommitContent extends
			AsyncTask<Void, Void, StatusItem> {
		Context context;
		String type;
		EditText titleEdit, contentEdit, nameEdit, emailEdit, phoneEdit;

		public AsyncCommitContent(Context context, String type,
				EditText titleEdit, EditText contentEdit, EditText nameEdit,
				EditText emailEdit, EditText phoneEdit) {
			super();
			this.context = context;
			this.type = type;
			this.titleEdit = titleEdit;
			this.contentEdit = contentEdit;
			this.nameEdit = nameEdit;
			this.emailEdit = emailEdit;
			this.phoneEdit = phoneEdit;
		}

		@Override
		protected StatusItem doInBackground(Void... params) {
			// Each value is trimmed before it is sent, so text made only of spaces is sent as an
			// empty string.
			String title = titleEdit.getText().toString().trim();
			String content = contentEdit.getText().toString().trim();
			String name = nameEdit.getText().toString().trim();
			String tel = phoneEdit.getText().toString().trim();
			String email = emailEdit.getText().toString().trim();
			StatusItem data = commitData(type, title, content, name, email, tel);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return data;
		}

		@Override
		protected void onPostExecute(StatusItem result) {
			super.onPostExecute(result);
			if (result != null) {
				// Only status "1" counts as success. Any other status, or a null result, shows the
				// failure toast and reports false to the listener.
				if (result.getStatus().equals("1")) {
					Toast.makeText(context,
							context.getText(R.string.commit_success),
							Toast.LENGTH_SHORT).show();
					// The fields are cleared only on success, so a failed submission can be sent
					// again without retyping.
					titleEdit.setText("");
					contentEdit.setText("");
					nameEdit.setText("");
					emailEdit.setText("");
					phoneEdit.setText("");
					callbackComment(true);
				} else {
					Toast.makeText(context,
							context.getText(R.string.commit_fail),
							Toast.LENGTH_SHORT).show();
					callbackComment(false);
				}
			} else {
				Toast.makeText(context, context.getText(R.string.commit_fail),
						Toast.LENGTH_SHORT).show();
				callbackComment(false);
			}
		}
	}
}
