/*
 * Receives the result of the Weibo sign-in dialog. On success it records the token and its
 * lifetime in the public config and starts the given share activity with the token, an image path
 * in the cache folder and Global.weiboText. On an error or a cancel it only shows the failure
 * toast.
 */
package com.talrobex.benchmarkhd.weibo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.SinaShareActivity;
import com.talrobex.benchmarkhd.entity.SinaWeiboConfig;
import com.talrobex.benchmarkhd.utils.Global;
import com.weibo.net.WeiboDialogListener;
import com.weibo.net.WeiboException;

import java.io.File;

/**
 * On a completed Weibo sign-in keeps the token and opens the share screen with the screenshot and
 * the share text.
 */
public class SinaAuthDialogListener implements WeiboDialogListener {
	private final Activity activity;
	private final Class<?> shareActivity;
	public final SinaWeiboConfig config = new SinaWeiboConfig();

	public SinaAuthDialogListener(Activity activity, Class<?> shareActivity) {
		this.activity = activity;
		this.shareActivity = shareActivity;
	}

	@Override
	public void onComplete(Bundle values) {
		config.accessToken = values.getString("access_token");
		try {
			// A missing or non-numeric expires_in makes parseInt throw, so the lifetime becomes 0.
			config.expireTime = Integer.parseInt(values.getString("expires_in"));
		} catch (NumberFormatException e) {
			config.expireTime = 0;
		}
		// Records wall-clock milliseconds at sign-in.
		config.lastAccessTime = System.currentTimeMillis();

		Intent intent = new Intent(activity, shareActivity);
		intent.putExtra(SinaShareActivity.EXTRA_ACCESS_TOKEN, config.accessToken);
		intent.putExtra(SinaShareActivity.EXTRA_TOKEN_SECRET, "");
		// Only the path travels in the intent; the share screen gets a fixed file name in the
		// app's cache folder.
		intent.putExtra(SinaShareActivity.EXTRA_PIC_URI, activity.getCacheDir() + File.separator
				+ "talrobex_weibo_img.jpg");
		intent.putExtra(SinaShareActivity.EXTRA_WEIBO_CONTENT, Global.weiboText);
		activity.startActivity(intent);
	}

	@Override
	public void onWeiboException(WeiboException e) {
		fail();
	}

	@Override
	public void onCancel() {
		fail();
	}

	private void fail() {
		Toast.makeText(activity, activity.getString(R.string.weibofail), Toast.LENGTH_SHORT).show();
	}
}
