/*
 * Tab container that, each time its view is created, fades the shared InformationFragment instance
 * into R.id.information under the tag "information"; newInstance returns one shared instance of
 * the tab itself.
 */
package com.talrobex.benchmarkhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.benchmarkhd.R;

public class TabInformationFragment extends Fragment {
	private static TabInformationFragment instance = null;
	
	public static TabInformationFragment newInstance() {
		if(instance==null)
			instance = new TabInformationFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabinformation, container, false);

		// The child manager ties the inner fragment to this tab, and replace swaps out whatever an
		// earlier view creation put in the container.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.information,
				InformationFragment.newInstance(), "information");
		ft.commit();

		return view;
	}
}
