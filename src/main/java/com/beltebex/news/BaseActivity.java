/*
 * Base activity for the app's screens: it wires a shared title bar, offers a progress dialog and
 * short toasts, and forwards analytics calls to MobclickAgent. Subclasses call setContentView and
 * then initView. They also call onUmengEventResume and onUmengEventPause from their own onResume
 * and onPause, since this class has no lifecycle overrides for them.
 */
package com.beltebex.news;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beltebex.util.UmengEventListener;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

/**
 * 
 * 基础Activity
 */
public class BaseActivity extends Activity implements View.OnClickListener,UmengEventListener.UmengEvent{
	private final String TAG = "BaseActivity";
    protected LinearLayout titleLayout;    	
    // 返回按钮
    protected ImageView backText; 
    // 主标题
    protected TextView titleText; 
    // 右边按钮
    protected ImageView rightText; 
    protected TextView hitText;
    protected ImageView logo;
    // 提示框
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The dialog exists only from here on, so showProgressDialog and dismissProdialog need
        // onCreate to have run.
        progressDialog = new ProgressDialog(this);
    }
    
    /**
     * 初始化界面
     */
    protected void initView(){
    	// Must run after setContentView. When the layout has no R.id.title view, every title field
    	// stays null, so subclasses that use titleText or rightText need that view.
    	titleLayout = (LinearLayout) findViewById(R.id.title);
        if(titleLayout!=null){
        	backText = (ImageView)titleLayout.findViewById(R.id.back); 
            titleText = (TextView)titleLayout.findViewById(R.id.main_txt);
            rightText = (ImageView) titleLayout.findViewById(R.id.right_txt);
            hitText = (TextView)titleLayout.findViewById(R.id.hit_text);
            logo = (ImageView)titleLayout.findViewById(R.id.logo);
            // Both buttons report to onClick, which here reacts only to the back button; a
            // subclass can override it to handle the right one.
            backText.setOnClickListener(this);
            rightText.setOnClickListener(this);
        }
    }
    
    /**
     * 显示进度对话框
     */
    public void showProgressDialog(String showText) {
		if (progressDialog != null) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setTitle(getString(R.string.wait_pro));
			// A null text falls back to the loading_data string, and the dialog can be dismissed
			// by the user since it is cancelable.
			progressDialog.setMessage(showText == null ? getString(R.string.loading_data)
					: showText);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}
	}
    /**
     * 隐藏进度框
     */
    public void dismissProdialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}
    
    /**
     * 简化Toast代码
     */
    public void showToast(String text){
    	Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
    
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			finish();
		}
	}
	
	@Override
	public void onUmengEventResume(Context context) {
		MobclickAgent.onResume(context);
	}

	@Override
	public void onUmengEventPause(Context context) {
		MobclickAgent.onPause(context);
	}

	@Override
	public void onUmengEventCount(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	@Override
	public void onUmengEventCount(Context context, String eventId,
			Map<String, String> map) {
		MobclickAgent.onEvent(context, eventId, map);
	}
}
