/*
 * Hosts the benchmark screen inside a tab: newInstance hands out one shared fragment, and each
 * time its view is built it puts BenchmarkFragment.newInstance() into the R.id.benchmark container
 * through the child fragment manager.
 */
package com.talrobex.benchmarkhd.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrobex.benchmarkhd.R;

/**
 * Tab container that hosts the shared BenchmarkFragment in R.id.benchmark.
 */
public class TabBenchFragment extends Fragment {
	private static TabBenchFragment instance = null;

	/**
	 * Creates the fragment on the first call and returns that same object on every later call.
	 */
	public static TabBenchFragment newInstance() {
		if (instance == null)
			instance = new TabBenchFragment();
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.tabbenchmark, container, false);

		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		// Uses replace rather than add, so a rebuilt view holds a single benchmark fragment under
		// the tag "benchmark".
		ft.replace(R.id.benchmark, BenchmarkFragment.newInstance(), "benchmark");
		ft.commit();

		return view;
	}
}
