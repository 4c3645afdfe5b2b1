/*
 * Inherits WeChat callback handling from the Umeng base activity, adding nothing.
 */
package com.beltebex.news.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{
  
}
