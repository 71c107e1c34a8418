/*
 * Shows a web page in a WebView, taking the page address and header title from the starting
 * intent's "url" and "title" extras. The WebViewClient shows the layout's progress bar when a page
 * starts and hides it when the page finishes or fails to load. The WebChromeClient feeds the load
 * percentage to both that bar and the window's own progress indicator. The return button finishes
 * the activity.
 */
package com.talrobex.benchmarkhd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.androidquery.AQuery;

public class PhoneWebViewActivity extends Activity {

	private AQuery aq;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_phone_webview);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		aq = new AQuery(this);

		// getActionBar exists only from API 11, so the action bar is hidden only on those
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final android.app.ActionBar actionBar = getActionBar();
			actionBar.hide();
		}

		Intent in = getIntent();
		String title = in.getStringExtra("title");
		// AQuery finds the handler by this method name, so onReturn must stay public and take a
		// View.
		aq.id(R.id.btnReturn).clicked(this, "onReturn");
		aq.id(R.id.txtTitle).text(title);
		aq.id(R.id.btnFunction).invisible();

		String url = in.getStringExtra("url");

		WebView webView = (WebView) findViewById(R.id.HTTPViewer);
		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setAppCacheEnabled(true);
		webSetting.setSupportZoom(true);
		webSetting.setBuiltInZoomControls(true);
		
		final Activity activity = this;
		
		webView.setWebViewClient(new WebViewClient()
		{		
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissProgress2(); 
				super.onPageFinished(view, url);
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				ShowProgress2();  
				super.onPageStarted(view, url, favicon);
			}
			
			@Override  
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		        return super.shouldOverrideUrlLoading(view, url);  
		    }
			
			@Override
		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		        dismissProgress2();  
		    }
			
		});

		webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view , int progress)
            {
                activity.setTitle("Loading...");
                // WebView reports 0 to 100, while window progress runs 0 to 10000, so 45 becomes
                // 4500.
                activity.setProgress(progress * 100);
                setProgress2(progress);
                // Once the load reaches 100, the "Loading..." title set above is replaced.
                if( progress == 100 )
                	activity.setTitle("com");
            }
        });

		webView.loadUrl(url);

	}

	public void onReturn(View view) {
		finish();
	}
	
	public void setProgress2(int value)
	{
		progressBar.setProgress(value);
	}
	
	public void dismissProgress2()
	{  
		progressBar.setVisibility(View.GONE);
	}
	
	public void ShowProgress2()
	{    
		progressBar.setVisibility(View.VISIBLE);
	}


}
