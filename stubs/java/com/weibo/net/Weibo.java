// Stand-in for the Sina Weibo SDK's Weibo client. There is no sign-in service or Weibo server here:
// authorize() completes a sign-in at once with a token of this stand-in's, and request() sends
// nothing anywhere; it keeps and logs the last request so a run can read it.
package com.weibo.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.UUID;

public class Weibo {
	public static String SERVER = "https://api.weibo.com/2/";
	private static final String APP_KEY = "standin-app-key";

	/** The url and parameters of the last request. */
	public static String lastUrl;
	public static WeiboParameters lastParams;

	private AccessToken accessToken;

	public static String getAppKey() {
		return APP_KEY;
	}

	public void authorize(Activity activity, WeiboDialogListener listener) {
		Bundle values = new Bundle();
		values.putString("access_token", "standin-" + UUID.randomUUID());
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	public void setAccessToken(AccessToken token) {
		accessToken = token;
	}

	public AccessToken getAccessToken() {
		return accessToken;
	}

	public String request(Context context, String url, WeiboParameters params, String httpMethod,
			AccessToken token) throws WeiboException {
		if (TextUtils.isEmpty(params.getValue("status")))
			throw new WeiboException("empty status");
		String pic = params.getValue("pic");
		if (pic != null && !new File(pic).isFile())
			throw new WeiboException("no picture at " + pic);
		lastUrl = url;
		lastParams = params;
		Log.i("Weibo", httpMethod + " " + url + " " + params);
		return "{}";
	}
}
