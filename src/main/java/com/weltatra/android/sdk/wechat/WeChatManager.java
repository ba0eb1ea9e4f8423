/*
 * Keeps one lazily created WeChat API handle and uses it to request login authorization or to
 * share plain text to a chat. initApi must run first, because the other methods use api directly.
 */
package com.weltatra.android.sdk.wechat;

import com.weltatra.android.sdk.util.ActivityHelper;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatManager {
	
	public static WeChatManager instance;
	public IWXAPI api;
	
	public static WeChatManager getInstance(){
		if (instance == null) {
			instance = new WeChatManager();
		}
		return instance;
	}
	
	public void sendLoginRequest(){
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		// The state field carries the app's package name and is returned with the authorization
		// response.
		req.state = ActivityHelper.getGlobalApplicationContext().getPackageName();
		api.sendReq(req);
	}
	
	public void shareText(String text){
		WXTextObject textObj = new WXTextObject();  
		textObj.text = text;
		
		WXMediaMessage msg = new WXMediaMessage();  
		msg.mediaObject = textObj;  
		msg.description = text;  
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();  
		// The transaction is the text followed by the current time in seconds; for example, text
		// hi at 1234567 ms gives hi1234.
		req.transaction = text + System.currentTimeMillis()/1000;  
		req.message = msg;  
		// WXSceneSession sends the message to a chat rather than to moments or favorites.
		req.scene = SendMessageToWX.Req.WXSceneSession;  
		api.sendReq(req);  
	}
	
	public void shareToWeChat(String text){
		shareText(text);
	}
	 
	public void initApi(){
		// The app id comes from the WELTATRA_WXAPPID metadata and is used both to create the API
		// and to register the app.
		api = WXAPIFactory.createWXAPI(
				ActivityHelper.getGlobalApplicationContext(),
				ActivityHelper.getMetaData(
						ActivityHelper.getGlobalApplicationContext(), 
						"WELTATRA_WXAPPID"), true);
		api.registerApp(
				ActivityHelper.getMetaData(
						ActivityHelper.getGlobalApplicationContext(), "WELTATRA_WXAPPID"));
	}
	
}
