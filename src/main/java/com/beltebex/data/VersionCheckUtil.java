/*
 * Checks for a newer release of the app, asks the user, downloads the package file and hands it to
 * the system installer. check either reuses the UpdateItem given to the constructor or runs
 * CheckVersionTask on a new thread to fetch one. Both paths post a message code to handler, which
 * runs on the thread that created this object and shows prompts, toasts or the update dialog.
 * Agreeing to update starts DownloadUpdateApk, which shows a progress dialog, streams the file
 * into a cache directory and posts progress codes. It opens the file only if the byte count
 * matches the reported size and the package matches the installed app. isCanceled, isDownloading,
 * fileDownloadSize and mHandler are static, so all instances share them and cancelDownload resets
 * them.
 */
package com.beltebex.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.beltebex.bean.UpdateItem;
import com.beltebex.network.CoreRequest;
import com.beltebex.news.R;
import com.beltebex.util.Utils;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;

public class VersionCheckUtil {
	private static final String TAG = "VersionUpdate1";
	/**
	 * Set by check or CheckVersionTask; DOWNLOAD_PREPARE shows the update dialog only while this
	 * is true.
	 */
	private boolean hasNewVersion = false;
	/**
	 * When true, handler stays silent for the already-latest, no-network, no-SD-card and
	 * update-error codes, so an automatic check shows something only when an update exists.
	 */
	private boolean isAutoCheck = false;
	/**
	 * True means mInfo already holds the server's answer, so check skips the network request.
	 */
	private boolean hasCheck;
	/**
	 * Codes posted as msg.what. DOWNLOAD_PROGRESS goes to the caller's handler from getProgress,
	 * with the percentage in arg1; the rest go to the internal handler.
	 */
	private static final int DOWNLOAD_NO_NETWORK = 0;
	private static final int DOWNLOAD_NO_SDCARD = 1;
	private static final int DOWNLOAD_PREPARE = 2;
	private static final int DOWNLOAD_WORK = 3;
	private static final int DOWNLOAD_OK = 4;
	private static final int DOWNLOAD_UPDATE_ERROR = 5;
	private static final int DOWNLOAD_ERROR = 6;
	private static final int DOWNLOAD_CANCEL = 7;
	public static final int DOWNLOAD_PROGRESS = 8;
	private static final int SERVER_ERROR = 9;
	private String defaultInstallFileName = "News_App.apk";
	/**
	 * Set by createInstallFile and read by delInstallFile, which removes the previous download of
	 * this instance.
	 */
	private String currentInstallFilePath = "";
	/**
	 * Caller's handler from getProgress; it is cleared after each finished download.
	 */
	private static Handler mHandler = null;
	private static boolean isCanceled = false;
	private static boolean isDownloading = false;
	/**
	 * Bytes received so far; reset to 0 by cancelDownload and by the DOWNLOAD_OK and
	 * DOWNLOAD_ERROR cases.
	 */
	private static int fileDownloadSize = 0;
	/**
	 * Content-Length of the response, which URLConnection reports as -1 when the server sends
	 * none.
	 */
	private int fileTotalSize = 0;

	private ProgressBar bar;
	private TextView current;
	AlertDialog mDialog = null;

	private CoreRequest protocol;
	private UpdateItem mInfo;
	private Context context;

	public VersionCheckUtil(boolean hasCheck, UpdateItem info, Context context) {
		this.context = context;
		this.hasCheck = hasCheck;
		mInfo = info;
		protocol = CoreRequest.getinstance(context);
	}

 
	/**
	 * Any exception from building or showing the dialog is printed and swallowed.
	 */
	private void showPromptInfo( int title, int info) {
		try {
			new AlertDialog.Builder(context)
					.setTitle(R.string.version_update)
					.setMessage(info)
					.setNeutralButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the progress dialog without showing it, and keeps its bar and percentage label in
	 * fields so handler can update them on DOWNLOAD_WORK.
	 */
	private AlertDialog waitDailog() {
		LayoutInflater inflate = LayoutInflater.from(context);
		View downloadView = inflate.inflate(R.layout.update_dialog, null);

		TextView message = (TextView) downloadView.findViewById(R.id.message);
		message.setText(context.getString(R.string.updating));
		current = (TextView) downloadView.findViewById(R.id.current_pro);
		bar = (ProgressBar) downloadView.findViewById(R.id.bar);

		return new AlertDialog.Builder(context)
				.setTitle(R.string.version_update).setView(downloadView)
				.create();
	}

	/**
	 * With no path recorded yet, this does nothing.
	 */
	private void delInstallFile() {
		currentInstallFilePath = getInstallFilePath();
		if (!"".equals(currentInstallFilePath)) {
			File myFile = new File(currentInstallFilePath);
			if (myFile.exists()) {
				myFile.delete();
			}
		}
	}

	private String getInstallFilePath() {
		return currentInstallFilePath;
	}

	private void showUpdateDialog(String info) {
		try {
			// Example: "Bug fixes" becomes "Bug fixes", a blank line, then the update_now text.
			// The "no" label sits on the positive button and "yes" on the negative one, so the
			// negative button starts the download. Choosing no clears context, after which check
			// returns at once.
			StringBuilder msg = new StringBuilder(info);
			msg.append("\n\n")
					.append(context.getString(R.string.update_now));
			new AlertDialog.Builder(context)
					.setTitle(R.string.version_update)
					.setMessage(msg.toString())
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.cancel();
									context = null;
								}
							})
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Storage is checked again at click time, since it may have
									// gone since check ran.
									if (!Utils.isSDCardExisted()) {
										showToast(R.string.no_sdcard, Toast.LENGTH_LONG);
									} else {
										new DownloadUpdateApk().execute();
									}
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private File createInstallFile() {
		File installFile = null;
		File sdDir = StorageUtils.getOwnCacheDirectory(context, "NewsAndroid/Cache");

		if (!sdDir.exists()) {
			sdDir.mkdirs();
		} else {
			installFile = new File(sdDir.getAbsolutePath() + "/"
					+ defaultInstallFileName);
			// An old file is deleted rather than reused; the FileOutputStream opened on it later
			// creates it again empty.
			if (installFile.exists()) {
				installFile.delete();
			} else {
				try {
					installFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Recorded so the next delInstallFile call finds this file.
		currentInstallFilePath = installFile.getAbsolutePath();

		return installFile;
	}
    /*
     * 获取下载进度
     */
	public void getProgress(Handler handler) {
		mHandler = handler;
		// Registers the caller's handler and, once the total size is known, posts the current
		// percentage at once. Example: 300 of 1200 bytes gives 100*300/1200 = 25. 100L keeps the
		// product in long so large files don't overflow int.
		if (fileTotalSize != 0) {
			int showProcessRate = (int) (100L * fileDownloadSize / fileTotalSize);
			sendMessage(mHandler, DOWNLOAD_PROGRESS, showProcessRate);
		}
	}
    /*
     * 取消下载
     */
	public static void cancelDownload() {
		// Static, so it reaches any instance. The read loop checks isCanceled after each chunk and
		// exits. With the byte count zeroed, the size comparison then differs, the partial file is
		// deleted, and handler skips the failure toast because isCanceled is set.
		isCanceled = true;
		fileDownloadSize = 0;
		isDownloading = false;
	}
    /*
     * 获取下载状态
     */
	public boolean isDownloading() {
		// Becomes true on the first handled DOWNLOAD_WORK, and false again after OK, error or
		// cancel.
		return isDownloading;
	}

	private void doDownloadTheFile(String strPath) throws Exception {

		URL myURL = new URL(strPath);
		URLConnection conn = myURL.openConnection();
		fileTotalSize = conn.getContentLength();
		if (fileTotalSize <= 0) {
			Utils.LOG(TAG, "fileTotalSize <= 0");
		} else {
			Utils.LOG(TAG, "fileSize = " + fileTotalSize + "Byte");
		}
		conn.connect();
		InputStream is = conn.getInputStream();
		if (is == null) {
			throw new RuntimeException("stream is null");
		} else {
			if (Utils.isSDCardExisted()) {
				File newFile = createInstallFile();
				// Cleared here so a cancel from an earlier download doesn't stop this one after
				// its first chunk.
				isCanceled = false;
				FileOutputStream fos = new FileOutputStream(newFile);
				// Reads 128 bytes at a time. Each chunk posts DOWNLOAD_WORK to the internal
				// handler and a percentage to the caller's handler before it is written. read
				// returns -1 at end of stream, which ends the loop.
				byte buf[] = new byte[128];
				do {
					int numread = is.read(buf);
					if (numread <= 0) {
						break;
					} else {
						fileDownloadSize += numread;
						sendMessage(handler, DOWNLOAD_WORK, 0);
						if (fileTotalSize != 0) {
							int showProcessRate = (int) (100L * fileDownloadSize / fileTotalSize);
							sendMessage(mHandler, DOWNLOAD_PROGRESS, showProcessRate);
						}
						fos.write(buf, 0, numread);
					}
				} while (!isCanceled);
				try {
					fos.close();
				} catch (Exception ex) {
				}
				// Installs only when every expected byte arrived and the package passes
				// isSignedAsThisApp. Otherwise the file is removed and DOWNLOAD_ERROR makes
				// handler reset the counters.
				if (fileDownloadSize == fileTotalSize && isSignedAsThisApp(newFile)) {
					sendMessage(handler, DOWNLOAD_OK, 0);
					Utils.LOG(TAG, "getDataSource() Download ok!");
					openFile(newFile);
				} else {
					if (newFile.exists()) {
						newFile.delete();
					}
					sendMessage(handler, DOWNLOAD_ERROR, 0);
					Utils.LOG(TAG, "getDataSource() Download error!");
				}
				// No more progress goes to the caller until getProgress is called again.
				mHandler = null;
				try {
					is.close();
				} catch (Exception ex) {
				}

			} else {
				sendMessage(handler, DOWNLOAD_NO_SDCARD, 0);
			}
		}
	}

	/**
	 * Reads the package name and signatures from the downloaded archive and compares them with the
	 * installed package. Missing data, a different package name or any exception gives false.
	 * Arrays.equals compares pairwise, so count and order must match too.
	 */
	private boolean isSignedAsThisApp(File f) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(f.getAbsolutePath(),
					PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null
					|| archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			return false;
		}
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		/* 取得扩展名 */
		String end = fName.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();
		/* 依扩展名的类型决定MimeType */
		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else if (end.equals("apk")) {
			type = "application/vnd.android.package-archive";
		} else {
			type = "*";
		}
		if (end.equals("apk")) {
		} else {
			type += "/*";
		}
		return type;
	}
    /*
     * 打开文件并安装
     */
	private void openFile(File f) {
		Intent intent = new Intent();
		// Needed because context need not be an Activity, and starting an activity from another
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = getMIMEType(f);
		intent.setDataAndType(Uri.fromFile(f), type);
		context.startActivity(intent);
	}

   
	private void showToast(int stringId, int duration) {
		// context is null after "no" was chosen or a no-network message was handled; the toast is
		// then skipped.
		if (context != null) {
			Toast.makeText(context, stringId, duration).show();
		}
	}
    /*
     * 检测版本更新
     */
	public void check(Context context, boolean isAuto) {
		// The context argument is used only for the network check. Dialogs and toasts use the
		// constructor's context; once "no" or a missing network has cleared it, check does nothing.
		if(context == null || this.context == null) return;
		// handler reads this when the result message arrives.
		this.isAutoCheck = isAuto;
		if (!Utils.isNetworkAvailable(context)) {
			sendMessage(handler, DOWNLOAD_NO_NETWORK, 0);
		} else if (!Utils.isSDCardExisted()) {
			sendMessage(handler, DOWNLOAD_NO_SDCARD, 0);
		} else {
			// Answers from mInfo on this thread. Status "1" means an update exists; any other
			// status ends as already-latest.
			if (hasCheck) {
				hasNewVersion = true;
				if (mInfo != null) {
					if (mInfo.getStatus().equals("1")) { // need update
						sendMessage(handler, DOWNLOAD_PREPARE, 0);
					} else {
						sendMessage(handler, DOWNLOAD_CANCEL, 0);
						hasNewVersion = false;
					}
				} else {
					sendMessage(handler, SERVER_ERROR, 0);
				}
			} else {// not check before
				hasNewVersion = false;
				// The request runs on its own thread; its result comes back through handler, so
				// the dialog opens on handler's thread.
				CheckVersionTask versionTask = new CheckVersionTask();
				Thread versionThread = new Thread(versionTask);
				versionThread.start();
			}
		}

	}

	/**
	 * The message is dropped when handler is null, as mHandler is until getProgress has been
	 * called.
	 */
	private void sendMessage(Handler handler, int what, int arg0) {
		Message message = new Message();
		message.what = what;
		message.arg1 = arg0;
		if(handler != null){
			handler.sendMessage(message);
		}
		
	}

	private void sendMessage(Handler handler, int what, Object object) {
		Message message = new Message();
		message.what = what;
		message.obj = object;
		if(handler != null){
			handler.sendMessage(message);
		}
	}

	/**
	 * @class down apk asyncTask  下载
	 */
	final class DownloadUpdateApk extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// mInfo is non-null here when the task was started from the dialog, because
			// DOWNLOAD_PREPARE shows that dialog only when mInfo exists.
			delInstallFile();
			try {
			doDownloadTheFile(mInfo.getDownurl());
			} catch (Exception e) {
				// A failed download resets the shared progress state and reports the failure to
				// handler, which shows it as it would a bad file rather than as a user cancel.
				cancelDownload();
				isCanceled = false;
				sendMessage(handler, DOWNLOAD_ERROR, 0);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismisses the progress dialog whatever the outcome; any exception from dismissing is
			// ignored.
			try {
				if (mDialog != null) {
					mDialog.dismiss();
				}
			} catch (Exception ex) {
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			try {
				// onPreExecute runs on the UI thread before doInBackground, so mDialog and the bar
				// exist before the first DOWNLOAD_WORK message.
				mDialog = waitDailog();
				mDialog.show();
			} catch (Exception e) {
			}

			super.onPreExecute();
		}

	}

	/**
	 * @class check update task 异步连接检查版本
	 */
	public class CheckVersionTask implements Runnable {

		@Override
		public void run() {
			// Blocks this thread on the request. getStatus() must be non-null, since equals is
			// called on it.
			mInfo = protocol.checkVersionUpdate(Utils.getVersionName(context));
			if (mInfo != null) {
				if (mInfo.getStatus().equals("1")) { // need update
					hasNewVersion = true;
					sendMessage(handler, DOWNLOAD_PREPARE, 0);
				} else {// not need update
					sendMessage(handler, DOWNLOAD_CANCEL, 0);
					hasNewVersion = false;
				}
			} else {
				sendMessage(handler, SERVER_ERROR, 0);
			}
		}

	}

	/**
	 * @handler 在handler中显示不同的消息
	 */
	private Handler handler = new Handler() {

		// Runs on handler's thread, so all dialog, toast and view work happens there. Example for
		// DOWNLOAD_WORK: 512 of 2048 bytes gives 25, shown as "25%".
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DOWNLOAD_WORK:
				if (mDialog != null && fileTotalSize != 0) {
					int stat = (int) (100L * fileDownloadSize / fileTotalSize);
					if (bar != null) {
						bar.setProgress(stat);
						current.setText(stat + "%");
					}
				}
				isDownloading = true;
				break;
			case DOWNLOAD_CANCEL:
				if (!isAutoCheck) {
					showPromptInfo(R.string.version_update,R.string.version_already_last);
				}
				break;
			case DOWNLOAD_PREPARE:
				if (hasNewVersion && mInfo != null) {
					String info = mInfo.getMsg();
					showUpdateDialog(info);
				}
				break;
			case DOWNLOAD_OK:
				fileDownloadSize = 0;
				fileTotalSize = 0;
				isDownloading = false;
				break;
			case DOWNLOAD_ERROR:
				// A user cancel leaves isCanceled true, so no toast appears. A download exception
				// clears the flag first, so that path does show the toast.
				if (!isCanceled) {
					showToast(R.string.download_newversion_fail, Toast.LENGTH_SHORT);
				}
				fileDownloadSize = 0;
				fileTotalSize = 0;
				isDownloading = false;
				break;
			case DOWNLOAD_NO_NETWORK:
				if (!isAutoCheck) {
					showToast(R.string.download_no_network, Toast.LENGTH_SHORT);
				}
				// With context cleared, later check calls return at once and this instance shows
				// no more toasts.
				context = null;
				break;
			case DOWNLOAD_NO_SDCARD:
				if (!isAutoCheck) {
					showToast(R.string.no_sdcard, Toast.LENGTH_SHORT);
				}
				break;
			case DOWNLOAD_UPDATE_ERROR:
				if (!isAutoCheck) {
					showToast(R.string.get_updateinfo_fail, Toast.LENGTH_SHORT);
				}
				break;
			default:
				break;
			}
		};
	};
}
