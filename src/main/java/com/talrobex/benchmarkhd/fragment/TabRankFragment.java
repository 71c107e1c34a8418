/*
 * Tab container that, each time its view is created, fades the shared RankFragment instance into
 * R.id.rank under the tag "rank"; newInstance returns one shared instance of the tab.
 */
package com.talrobex.benchmarkhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.benchmarkhd.R;

public class TabRankFragment extends Fragment {
	private static TabRankFragment instance = null;

	public static TabRankFragment newInstance() {
		if (instance == null)
			instance = new TabRankFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabrank, container, false);

		// The child manager nests the rank list inside this tab, and replace drops any fragment an
		// earlier view creation left in the container.
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.replace(R.id.rank, RankFragment.newInstance(), "rank");
		ft.commit();

		return view;
	}
}
