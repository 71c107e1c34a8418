/*
 * Lists the benchmark's per-test scores from Global.score as a table: a header row, one row per
 * test and a total row. addScores builds scoreList, which ScoreDetailAdapter reads directly.
 * showScore rebuilds the list and runs from onCreate and again from onViewCreated, so the scores
 * are read afresh each time the view is created. The Return button removes the fragment from its
 * manager, and newInstance hands out one shared instance until onDestroy clears it.
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.androidquery.AQuery;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Global;

import java.util.ArrayList;
import java.util.List;

public class ScoreDetailFragment extends Fragment {
	private MainActivity mainActivity;
	private AQuery aq;
	private static ScoreDetailFragment instance = null;
	private List<ScoreItem> scoreList;
	private ScoreDetailAdapter adapter;
	private Resources res;

	public static ScoreDetailFragment newInstance() {
		if (instance == null)
			instance = new ScoreDetailFragment();
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		res = getResources();

		scoreList = new ArrayList<ScoreItem>();

		// onAttach runs before onCreate, so the adapter that showScore notifies already exists
		// here.
		showScore();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host to be MainActivity and throws ClassCastException otherwise.
		mainActivity = (MainActivity) activity;
		adapter = new ScoreDetailAdapter(mainActivity);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed fragment keeps its activity: the next newInstance makes a fresh one.
		instance = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.scoredetail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		aq = new AQuery(view);

		aq.id(R.id.lvScoreDetail).adapter(adapter);
		aq.id(R.id.btnReturn).clicked(this, "onReturn");

		aq.id(R.id.btnFunction).invisible();
		aq.id(R.id.txtTitle).text(res.getString(R.string.detailscore));

		showScore();
	}

	public void onReturn(View view) {
		getFragmentManager().beginTransaction().remove(this).commit();
	}

	public void showScore() {
		// scoreList is null until onCreate has run, and the guard makes an earlier call do
		// nothing.
		if (scoreList != null) {
			scoreList.clear();
			addScores();
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds 11 rows when a screen score exists and 10 otherwise: the header, eight test rows, the
	 * optional screen row and the total last.
	 */
	private void addScores() {
		scoreList.add(new ScoreItem(res.getString(R.string.item), res
				.getString(R.string.score2), true));

		scoreList.add(new ScoreItem(res.getString(R.string.benchcpuint),
				Global.score.getCpuInt()));
		scoreList.add(new ScoreItem(res.getString(R.string.benchcpufloat),
				Global.score.getCpuFloat()));
		scoreList.add(new ScoreItem(res.getString(R.string.benchmem),
				Global.score.getMemory()));
		scoreList.add(new ScoreItem(res.getString(R.string.bench2d), Global.score.getGraphic2d()));
		scoreList.add(new ScoreItem(res.getString(R.string.bench3d), Global.score.getGraphic3d()));
		scoreList.add(new ScoreItem(res.getString(R.string.benchsdext), Global.score.getSdExt()));
		scoreList.add(new ScoreItem(res.getString(R.string.benchsdinternal), Global.score.getSdInternal()));
		scoreList.add(new ScoreItem(res.getString(R.string.benchdb), Global.score.getDb()));
		// A screen score of zero or below leaves its row out entirely.
		if (Global.score.getScreen() > 0)
			scoreList.add(new ScoreItem(res.getString(R.string.benchscreen), Global.score.getScreen()));
		
		scoreList.add(new ScoreItem(res.getString(R.string.benchtotal), Global.score.getTotalScore()));
	}

	private class ScoreDetailAdapter extends BaseAdapter {
		private Context ctx;

		public ScoreDetailAdapter(Context ctx) {
			this.ctx = ctx;
		}

		@Override
		public int getCount() {
			return scoreList.size();
		}

		@Override
		public Object getItem(int position) {
			return scoreList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreItem data = scoreList.get(position);

			View view;
			if (convertView == null) {
				view = LayoutInflater.from(ctx).inflate(R.layout.scoreitem,
						null);
			} else {
				view = convertView;
			}

			// A fresh AQuery wraps each row view, so its lookups hit the row's children and not
			// the fragment's layout.
			AQuery aq = new AQuery(view);

			aq.id(R.id.title).text(data.title);
			aq.id(R.id.score).text(data.score);

			// Both branches set the background and the splitter, because a recycled row may have
			// been a header before.
			if (data.isHeader) {
				aq.id(R.id.scoreItem).background(R.drawable.market_item_group_bg);
				aq.id(R.id.imgSpliter).invisible();
			} else {
				aq.id(R.id.scoreItem).backgroundColor(res.getColor(android.R.color.white));
				aq.id(R.id.imgSpliter).visible();
			}

			return view;
		}

	}

	private class ScoreItem {
		private String title;
		private String score;
		private boolean isHeader;

		/**
		 * Score rows store the number as decimal text, so 1234 shows as "1234"; only the other
		 * constructor can mark a row as a header.
		 */
		public ScoreItem(String title, int score) {
			this.title = title;
			this.score = Integer.toString(score);
			this.isHeader = false;
		}

		public ScoreItem(String title, String score, boolean isHeader) {
			this.title = title;
			this.score = score;
			this.isHeader = isHeader;
		}
	}
}
