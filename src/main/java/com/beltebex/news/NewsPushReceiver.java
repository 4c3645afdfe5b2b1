/*
 * Receives push-service callbacks and acts on two of them. onBind stores the channel id in
 * NewsPreference. onNotificationClicked parses the notification content as JSON into a PushMessage
 * and opens the matching screen. The other callbacks only log. handleIncomingMessage chooses the
 * screen from the message type: "1" and "3" go to Utils.openNewsContent, "2" goes to
 * Utils.openAskmeReply, and any other type does nothing.
 */
package com.beltebex.news;

import android.content.Context;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.Gson;
import com.beltebex.bean.PushMessage;
import com.beltebex.data.NewsPreference;
import com.beltebex.util.Utils;

import java.util.List;

public class NewsPushReceiver extends PushMessageReceiver{

	/**
	 * Set only in onBind and not read anywhere else in this class.
	 */
	NewsPreference pref;
	@Override
	public void onBind(Context context, int errorCode, String appId, String userId,
			String channelId, String requestId) {		
		Utils.LOG(TAG,"onBind,errorCode = "+errorCode+",appId = "+appId+",userId = "+userId+
				",channelId = "+channelId+", requestId = "+requestId);
		// The channel id is saved on every bind callback, whatever errorCode is, so each later
		// bind overwrites the stored value.
		pref = NewsPreference.getinstance(context);
		pref.setPushChannelId(channelId);
	}

	@Override
	public void onDelTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		Utils.LOG(TAG,"onDelTags--------");		
	}

	@Override
	public void onListTags(Context arg0, int arg1, List<String> arg2, String arg3) {
		Utils.LOG(TAG,"onListTags--------");		
	}

	@Override
	public void onMessage(Context arg0, String arg1, String arg2) {
		Utils.LOG(TAG,"onMessage--------");		
	}

	@Override
	public void onNotificationArrived(Context context, String title, String description,
			String content) {
		Utils.LOG(TAG,"on push notify arrived---------arg1 = "+title+" arg2 = "+
		description+" arg3 = "+content);
	}

	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String content) {
		Utils.LOG(TAG,"on push notify clicked--------");	
		// Only the content string is passed on; title and description are not used.
		handleIncomingMessage(context,content);
	}

	@Override
	public void onSetTags(Context arg0, int arg1, List<String> arg2,
			List<String> arg3, String arg4) {
		Utils.LOG(TAG,"onSetTags--------");		
	}

	@Override
	public void onUnbind(Context arg0, int arg1, String arg2) {
		Utils.LOG(TAG,"onUnbind--------");		
	}
	
	/**
	 * Does nothing when the message is empty according to Utils.isEmptyString, or when Gson yields
	 * null.
	 */
	private void handleIncomingMessage(Context context,String message){
		if (!Utils.isEmptyString(message)){
			Gson gson = new Gson();
			PushMessage pushmsg =gson.fromJson(message, PushMessage.class);
			if (pushmsg != null){
				Utils.LOG(TAG,"the push message from json = "+pushmsg.toString());
				if (pushmsg.getType().equals("1")){//hot news
					// Types "1" and "3" both open news content by itemid and catid. They differ in
					// the two boolean flags (true,true here and true,false for "3"), and "3"
					// passes the message's mid where this one passes an empty string.
					Utils.openNewsContent(context, pushmsg.getItemid(), pushmsg.getCatid(),"", true, true,"");
				}else if (pushmsg.getType().equals("2")){//wenwoba
					Utils.openAskmeReply(context, pushmsg.getItemid(),pushmsg.getBt(),true,false);
				}else if (pushmsg.getType().equals("3")){
					Utils.openNewsContent(context, pushmsg.getItemid(), pushmsg.getCatid(), "", true, false, pushmsg.getMid() );
				}
			}
		}
	}
	
	
	private enum MESSAGE_CATEGORY{
		HOT_NEWS_MSG,ASKME_REPLY_MSG,GROUP_MSG;
	}

}
