/*
 * Receives WeChat callbacks on top of CacOauth2Activity. On creation it sets its layout and calls
 * initWX. Intents that arrive while it is running are passed again to api. A content request from
 * WeChat opens the app's launcher screen, and the extension info of app-extend messages is shown
 * as a toast.
 */
package cn.com.alnevex.nev.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.com.alnevex.nev.R;
import cn.com.alnevex.sso.CacOauth2Activity;
import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

public class WXEntryActivity extends CacOauth2Activity{

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jar_wxactivity_main);
		initWX();
	}


	@Override
	public void onGetMessageFromWXReq(WXMediaMessage wxMediaMessage) {
		// bring the app's launcher activity to the front
		startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
	}


	@Override
	public void onShowMessageFromWXReq(WXMediaMessage wxMediaMessage) {
		// Only WXAppExtendObject carries extInfo; null messages and other media types are ignored.
		if(wxMediaMessage != null 
				&& wxMediaMessage.mediaObject != null 
				&& (wxMediaMessage.mediaObject instanceof WXAppExtendObject)){
			WXAppExtendObject obj = (WXAppExtendObject) wxMediaMessage.mediaObject;
			Toast.makeText(this,obj.extInfo,Toast.LENGTH_SHORT).show();
		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return this new intent rather than the one the activity
		// started with, before api handles it.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	
}
