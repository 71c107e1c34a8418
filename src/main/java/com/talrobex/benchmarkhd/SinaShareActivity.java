/*
 * Lets the user edit a post and an optional picture and sends them to Sina Weibo. onCreate reads
 * the text, picture path and token pair from intent extras and fills a preview and an editor. It
 * also points the static Weibo sender at the instance chosen by Global.weiboSource and gives it
 * those tokens. Tapping the preview switches to the editor, whose watcher keeps mContent and the
 * preview in step and gates the send button on length; tapping the panel switches back. Sending
 * runs SendWeiboTask, which posts in the background, then shows the result and closes the screen.
 */
package com.talrobex.benchmarkhd;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.talrobex.benchmarkhd.utils.Global;
import com.weibo.net.AccessToken;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.weibo.net.WeiboParameters;

import java.io.File;

public class SinaShareActivity extends Activity
{
	/**
	 * Intent extra keys the caller fills before starting this activity.
	 */
	public static final String EXTRA_ACCESS_TOKEN 	= "com.weibo.android.accesstoken";
	public static final String EXTRA_TOKEN_SECRET 	= "com.weibo.android.token.secret";
	public static final String EXTRA_PIC_URI 		= "com.weibo.android.pic.uri";
	public static final String EXTRA_WEIBO_CONTENT 	= "com.weibo.android.content";

	/**
	 * Posts longer than this many characters disable the send button.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;

	// senders for sina
	private static Weibo weibo;

	private ProgressDialog myProgressDialog = null;

	private String mPicPath 	= "";
	private String mContent 	= "";
	private String mAccessToken = "";
	private String mTokenSecret = "";

	private AQuery aq;
	private Resources res;
	private EditText mEdit;
	private SendWeiboTask task;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.share);
		res = getResources();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			final android.app.ActionBar actionBar = getActionBar();
			actionBar.hide();
		}


		mEdit = (EditText)findViewById(R.id.edShare);
		mEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
				// Reads the whole field. The counter shows the length up to 140 characters and a
				// limit message above that, where the send button is disabled.
				String mText = mEdit.getText().toString();
				int len = mText.length();
				if (len <= WEIBO_MAX_LENGTH) 
				{
					aq.id(R.id.btnFunction).enabled(true);
					aq.id(R.id.txtCount).text(String.format(res.getString(R.string.weibowordcount), len));
				} else {
					aq.id(R.id.btnFunction).enabled(false);
					aq.id(R.id.txtCount).text(res.getString(R.string.weibolimit));
				}
				// Keeping mContent current means the task sends whatever the editor holds when
				// send is tapped.
				mContent = mText;				
				aq.id(R.id.txtShare).text(mContent);

			}
		});

		Intent in 		= getIntent();
		mPicPath 		= in.getStringExtra(EXTRA_PIC_URI);
		mContent 		= in.getStringExtra(EXTRA_WEIBO_CONTENT);
		mAccessToken 	= in.getStringExtra(EXTRA_ACCESS_TOKEN);
		mTokenSecret 	= in.getStringExtra(EXTRA_TOKEN_SECRET);

		// The picture path extra must be present, since a File is built from it and shown at a
		// target width of 150 pixels.
		File img = new File(mPicPath);
		// aq is created before setText below, because setText fires the watcher, and the watcher
		// uses aq.
		aq = new AQuery(this);
		aq.id(R.id.btnReturn).clicked(this, "onReturn");
		aq.id(R.id.btnFunction).clicked(this,"onShare").image(R.drawable.title_send);		
		aq.id(R.id.imgShare).image(img, false, 150, new BitmapAjaxCallback() 
		{
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) 
			{	
				iv.setImageBitmap(bm);
			}
		});
		aq.id(R.id.imgDelete).clicked(this, "onDeleteImage");
		aq.id(R.id.pnlShare).clicked(this,"onPanelClick");
		aq.id(R.id.txtTitle).text(res.getString(R.string.weiboshare));
		aq.id(R.id.txtShare).text(mContent).clicked(this,"onEditContent");		
		// Filling the editor triggers onTextChanged once, which sets the counter and send button
		// for the starting text; the cursor is then placed after the last character.
		mEdit.setText(mContent);
		mEdit.setSelection(mContent.length());

		AccessToken accessToken = new AccessToken(mAccessToken, mTokenSecret);

		// pick the Weibo instance matching where the share was started from
		switch (Global.weiboSource) {		
		case HOME:
			weibo = Global.sinaWeibo;
			break;
		case PK:
			weibo = Global.sinaPKWeibo;
			break;
		}

		// The token pair is stored on the chosen Global instance itself, not only on this screen.
		weibo.setAccessToken(accessToken);


		task = new SendWeiboTask();

		myProgressDialog = new ProgressDialog(this);
		myProgressDialog.setTitle(res.getString(R.string.app_title));
		myProgressDialog.setMessage(res.getString(R.string.weibosending));
	}		


	@Override
	protected void onResume()
	{
		super.onResume();
	}

	public void onReturn(View view)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			final android.app.ActionBar actionBar = getActionBar();
			actionBar.show();
		}

		finish();
	}

	public void onShare(View view)
	{		
		task.execute();
	}

	
	/**
	 * Returns to preview mode: hides the editor and counter and shows the text preview.
	 */
	public void onPanelClick(View view)
	{
		mEdit.setVisibility(View.GONE);
		aq.id(R.id.txtCount).invisible();	
		aq.id(R.id.txtShare).visible();			
	}
	
	public void onEditContent(View view)
	{
		aq.id(R.id.txtShare).gone();		
		mEdit.setVisibility(View.VISIBLE);		
		aq.id(R.id.txtCount).visible();	
	}
	
	/**
	 * Clearing mPicPath makes the task send a text-only post.
	 */
	public void onDeleteImage(View view)
	{
		aq.id(R.id.imgShare).invisible();
		aq.id(R.id.imgDelete).invisible();
		mPicPath = "";
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground posts, and
	 * onPostExecute cleans up, reports and finishes.
	 */
	private class SendWeiboTask extends AsyncTask<Void, Void, Void> 
	{

		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background step returns.
		 */
		boolean success = false;

		@Override
		protected void onPostExecute(Void result) 
		{

			// A cached image with this fixed name in the app cache directory is deleted whether or
			// not the post succeeded.
			File outputDir 		= getCacheDir(); 
			File imgFile  		= new File(outputDir + File.separator + "talrobex_weibo_img.jpg");

			if (imgFile.exists()) 
				imgFile.delete();

			myProgressDialog.dismiss();
			if(success)
			{
				Toast.makeText(SinaShareActivity.this, res.getString(R.string.weibosuccess), Toast.LENGTH_SHORT).show();				
			}
			else
			{
				Toast.makeText(SinaShareActivity.this, res.getString(R.string.weibofail), Toast.LENGTH_SHORT).show();
			}
			finish();		
		}

		@Override
		protected void onPreExecute()
		{		
			myProgressDialog.setMessage(res.getString(R.string.weibosending));
			myProgressDialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) 
		{
			WeiboParameters weiboParams = new WeiboParameters();
			String url = "";

			// An empty path sends access_token and status to statuses/update.json; otherwise
			// source, pic and status go to statuses/upload.json.
			if (TextUtils.isEmpty(mPicPath)) 
			{
				// no pic
				weiboParams.add("access_token", mAccessToken);
				weiboParams.add("status", mContent);
				url = Weibo.SERVER + "statuses/update.json";

			} 
			else 
			{

				weiboParams.add("source", Weibo.getAppKey());
				weiboParams.add("pic", mPicPath);
				weiboParams.add("status", mContent);
				url = Weibo.SERVER + "statuses/upload.json";
			}

			try 
			{
				// Any WeiboException from the request counts as a failure.
				weibo.request(SinaShareActivity.this, url, weiboParams, 
						"POST", weibo.getAccessToken());

				success = true;
			} 
			catch (WeiboException e) 
			{
				success = false;
			}
			return null;
		}

	}
}
