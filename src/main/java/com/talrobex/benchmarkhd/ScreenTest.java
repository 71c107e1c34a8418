/*
 * Runs a full-screen display check driven by taps. Every tap on the color panel, the gray panel or
 * the background calls the same handler. That handler uses a click counter to step the color panel
 * through solid colors, then a gray-level panel, then a multitouch area. The window title is
 * removed before setContentView, as requestWindowFeature requires.
 */
package com.talrobex.benchmarkhd;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.androidquery.AQuery;

public class ScreenTest extends Activity 
{
	AQuery aq;
	/**
	 * Number of taps handled so far; it picks the step in onClickPanel and starts at 0.
	 */
	int clickCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.screentest);
		aq = new AQuery(this);
		
		aq.id(R.id.colorPanel).clicked(this, "onClickPanel");
		aq.id(R.id.grayPanel).clicked(this, "onClickPanel");
		aq.id(R.id.background).clicked(this, "onClickPanel");
	}
	
	// Each click advances to the next test step; past the last step the activity closes.
	public void onClickPanel(View view)
	{
		switch (clickCount) {
		case 0:
			aq.id(R.id.hint).text("");
			aq.id(R.id.colorPanel).backgroundColor(Color.BLUE);
			break;
		case 1:
			aq.id(R.id.colorPanel).backgroundColor(Color.RED);		
			break;
		case 2:
			aq.id(R.id.colorPanel).backgroundColor(Color.GREEN);
			break;
		case 3:
			aq.id(R.id.colorPanel).backgroundColor(Color.GRAY);
			break;
		case 4:
			aq.id(R.id.colorPanel).backgroundColor(Color.WHITE);
			break;
		case 5:
			aq.id(R.id.colorPanel).backgroundColor(Color.BLACK);			
			break;
		// Step 6 hides the color panel and shows the gray test hint; the next tap clears that hint
		// and shows the gray panel.
		case 6:
			aq.id(R.id.colorPanel).backgroundColor(Color.WHITE);
			aq.id(R.id.grayhint).text(getResources().getText(R.string.graytesthint)).visible();
			aq.id(R.id.colorPanel).invisible();
			break;					
		case 7:
			aq.id(R.id.grayhint).text("");
			aq.id(R.id.grayPanel).visible();
			break;
		case 8:
			aq.id(R.id.mtHint).visible();
			aq.id(R.id.grayPanel).invisible();
			break;
		case 9:
			aq.id(R.id.mtHint).invisible();
			aq.id(R.id.multitouch).visible();
			break;			
		default:
			finish();
		}
		
		clickCount++;
		
		

	}
}
