/*
 * Uses the shared title-bar layout: the action bar is hidden on API 11 and later, the function
 * button is hidden, and the return button finishes the activity.
 */
package com.talrobex.benchmarkhd;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;

/**
 * Shows the product image named by the "imgurl" extra large, under a title bar with the "modal"
 * extra.
 */
public class DeviceImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.deviceimage);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().hide();
		}

		AQuery aq = new AQuery(this);
		// AQuery binds the click by method name, so onReturn must stay public and take a View.
		aq.id(R.id.btnReturn).clicked(this, "onReturn");
		aq.id(R.id.btnFunction).invisible();
		aq.id(R.id.txtTitle).text(getIntent().getStringExtra("modal"));
		aq.id(R.id.imgDevice).image(getIntent().getStringExtra("imgurl"));
	}

	public void onReturn(View view) {
		finish();
	}
}
