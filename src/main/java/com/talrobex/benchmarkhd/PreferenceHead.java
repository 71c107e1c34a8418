/*
 * Uses a custom layout and hands its back view the listener stored here. onBindView reads the
 * listener only when the view is bound, so it must be set before then.
 */
package com.talrobex.benchmarkhd;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;

/**
 * Header of the settings list on platforms without PreferenceFragment, with a back button.
 */
public class PreferenceHead extends Preference {
	private View.OnClickListener onBackButtonClickListener;

	public PreferenceHead(Context context) {
		super(context);
		setLayoutResource(R.layout.preferenceheader);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		view.findViewById(R.id.back).setOnClickListener(onBackButtonClickListener);
	}

	public void setOnBackButtonClickListener(View.OnClickListener listener) {
		onBackButtonClickListener = listener;
	}
}
