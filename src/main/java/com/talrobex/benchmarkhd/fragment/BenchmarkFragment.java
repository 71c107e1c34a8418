/*
 * A bench runs in three phases. A background thread runs the integer, float and memory testers.
 * MainActivity then hosts the 2D and 3D OpenGL screens and forwards each result to
 * processActivityResult. A second thread runs the external SD, internal SD and SQLite testers,
 * then finishBench reads each score from Global.SCORE by name, saves it in Global.score and in the
 * preferences, and requests the rank percentiles. Global.inBenching and benchThread link the
 * phases: stopBench clears both, and posted callbacks check that benchThread is still their own
 * thread.
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.talrobex.benchmarkhd.BackgroundTester;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.TesterCPUFloat;
import com.talrobex.benchmarkhd.TesterCPUInteger;
import com.talrobex.benchmarkhd.TesterMemory;
import com.talrobex.benchmarkhd.TesterSDExt;
import com.talrobex.benchmarkhd.TesterSDInternal;
import com.talrobex.benchmarkhd.TesterSQLite;
import com.talrobex.benchmarkhd.db.InternalDBHelper;
import com.talrobex.benchmarkhd.entity.Score;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.qihoo360.mobilesafe.bench.utility.HttpHelper;
import com.qihoo360.mobilesafe.bench.utility.OpenGLTest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评分页：运行各项测试，显示总分、上次测试时间、排名百分比和电池温度
 */
public class BenchmarkFragment extends Fragment {
	/**
	 * Why loadRankInfo was called: BENCH after a finished run, SHARE to share once the answer
	 * arrives, and CONNECTION, which is skipped when a world percentile is already known.
	 */
	public static final int RANK_REASON_BENCH = 0;
	public static final int RANK_REASON_SHARE = 1;
	public static final int RANK_REASON_CONNECTION = 2;

	/**
	 * Preferences file holding the last scores and the time they were saved.
	 */
	private static final String PREFS = "lastscore";

	/** 测试步骤，依次运行 */
	private static final int STEP_CPU_INT = 0;
	/**
	 * Step numbers are indices into STEP_NAMES; BenchThread reaches steps 1, 2, 6 and 7 as
	 * firstStep + i.
	 */
	private static final int STEP_2D = 3;
	private static final int STEP_3D = 4;
	private static final int STEP_SD_EXT = 5;
	/**
	 * Progress divides by 8, so it shows the steps already begun: step 5 gives 5 * 100 / 8 = 62%,
	 * and the highest value during a run is 87%.
	 */
	private static final int STEP_COUNT = 8;
	private static final int[] STEP_NAMES = { R.string.casecpuint, R.string.casecpufloat,
			R.string.casememory, R.string.case2d, R.string.case3d, R.string.casesdcard,
			R.string.sdinternal, R.string.casesqlite };

	/**
	 * One shared fragment; newInstance() returns the same object every time.
	 */
	private static BenchmarkFragment instance = null;

	/** 超过的全部设备百分比，未取得时为"" */
	public String worldPercent = "";

	private MainActivity mainActivity;
	private AQuery aq;
	private final Handler handler = new Handler();
	private BenchThread benchThread;
	/**
	 * The step shown last; showState() redraws it when the view is recreated during a run.
	 */
	private int step;
	/**
	 * Read in onGotRankInfo, so a newer request replaces it before an older answer arrives.
	 */
	private int rankReason;

	public static BenchmarkFragment newInstance() {
		if (instance == null)
			instance = new BenchmarkFragment();
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be MainActivity, since its result routing, background and sharing methods
		// are used; any other host throws ClassCastException.
		mainActivity = (MainActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 启动时恢复上次的分数
		if (Global.score.getTotalScore() == 0) {
			// Runs only while the in-memory total is 0, so a score already in memory is not
			// overwritten; keys that are missing read as 0.
			SharedPreferences prefs = mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			Score score = Global.score;
			score.setCpuInt(prefs.getInt("cpuInt", 0));
			score.setCpuFloat(prefs.getInt("cpuFloat", 0));
			score.setMemory(prefs.getInt("memory", 0));
			score.setGraphic2d(prefs.getInt("graphic2d", 0));
			score.setGraphic3d(prefs.getInt("graphic3d", 0));
			score.setSdExt(prefs.getInt("sdExt", 0));
			score.setSdInternal(prefs.getInt("sdInternal", 0));
			score.setDb(prefs.getInt("db", 0));
			score.setScreen(prefs.getInt("screen", 0));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragbenchmark, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aq = new AQuery(view);
		// AQuery binds these clicks by method name, so onBench and onScoreDetail must stay public
		// and take a View.
		aq.id(R.id.btnstart).clicked(this, "onBench");
		aq.id(R.id.scoreDetail).clicked(this, "onScoreDetail");
	}

	@Override
	public void onResume() {
		super.onResume();
		showState();
		showTemperature();
	}

	public void onBench(View view) {
		// The same button starts and stops, depending on Global.inBenching.
		if (Global.inBenching)
			stopBench();
		else
			startBench();
	}

	private void startBench() {
		Global.inBenching = true;
		// Old per-test results are cleared, so a test that produces nothing reads as 0 in
		// finishBench.
		Global.SCORE.clear();
		HardwareJNILib.set_path(mainActivity.getFilesDir().getPath());
		showState();
		// Phase one covers steps 0 to 2 on a background thread.
		runTesters(STEP_CPU_INT, new TesterCPUInteger(), new TesterCPUFloat(), new TesterMemory());
	}

	/**
	 * 停止测试：丢弃本次结果，Global.score保持测试前的分数
	 */
	private void stopBench() {
		// halt() marks the thread and stops the tester it is running.
		if (benchThread != null)
			benchThread.halt();
		// With benchThread cleared, callbacks the old thread already posted do nothing, because
		// each compares benchThread with its own thread.
		benchThread = null;
		HardwareJNILib.stop();
		Global.inBenching = false;
		Global.in2DBenchMode = false;
		Global.in3DBenchMode = false;
		showState();
	}

	private void runTesters(int firstStep, BackgroundTester... testers) {
		benchThread = new BenchThread(firstStep, testers);
		benchThread.start();
	}

	/**
	 * 2D和3D测试结束时由MainActivity转来结果，继续下一项测试
	 */
	public void processActivityResult(Intent data) {
		// A result that arrives after a stop is ignored.
		if (!Global.inBenching)
			return;
		// step holds the last OpenGL step: the 2D result starts 3D, the 3D result starts phase
		// three at step 5, and any other step does nothing.
		if (step == STEP_2D) {
			startOpenGL(STEP_3D);
		} else if (step == STEP_3D) {
			runTesters(STEP_SD_EXT, new TesterSDExt(), new TesterSDInternal(), new TesterSQLite());
		}
	}

	private void startOpenGL(int openGLStep) {
		showStep(openGLStep);
		// The step is also the request code, 3 for 2D and 4 for 3D.
		Intent intent = new Intent(mainActivity, OpenGLTest.class);
		if (openGLStep == STEP_2D) {
			// The matching Global mode flag is raised before the launch; is_2d is 1 for 2D and 0
			// for 3D.
			Global.in2DBenchMode = true;
			intent.putExtra("is_2d", 1);
		} else {
			Global.in3DBenchMode = true;
			intent.putExtra("is_2d", 0);
		}
		mainActivity.startActivityForResult(intent, openGLStep);
	}

	private void showStep(int newStep) {
		step = newStep;
		int percent = newStep * 100 / STEP_COUNT;
		// Without a view the step is still recorded, and showState() draws it later.
		if (aq != null) {
			aq.id(R.id.txtprogress).text(getString(R.string.benching, getString(STEP_NAMES[newStep])));
			aq.id(R.id.progressBar).progress(percent);
			aq.id(R.id.txtpercent).text(percent + "%");
		}
	}

	private void finishBench() {
		Score score = Global.score;
		// Each score is read by its Global.SCORE key, and a missing key gives 0 through getResult.
		score.setCpuInt(getResult("CaseCPUInteger"));
		score.setCpuFloat(getResult("CaseCPUFloat"));
		score.setMemory(getResult("CaseMemory"));
		score.setGraphic2d(getResult("Case2D"));
		score.setGraphic3d(getResult("Case3D"));
		score.setSdExt(getResult("CaseExtSD"));
		score.setSdInternal(getResult("CaseInternalSD"));
		score.setDb(getResult("CaseSQLite"));
		// The screen score comes from the database, not from a test run.
		score.setScreen(getScreenLevel());
		// Clearing the run state before showState() lets it draw the idle layout with the new
		// total.
		benchThread = null;
		Global.inBenching = false;

		// The save time goes in with the scores, because showState() shows a last score only when
		// a time is also stored.
		mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putInt("cpuInt", score.getCpuInt())
				.putInt("cpuFloat", score.getCpuFloat())
				.putInt("memory", score.getMemory())
				.putInt("graphic2d", score.getGraphic2d())
				.putInt("graphic3d", score.getGraphic3d())
				.putInt("sdExt", score.getSdExt())
				.putInt("sdInternal", score.getSdInternal())
				.putInt("db", score.getDb())
				.putInt("screen", score.getScreen())
				.putLong("time", System.currentTimeMillis()).commit();

		// 新的分数要重新取得排名和分享文字
		worldPercent = "";
		Global.shareText = "";
		showState();
		// True shows the loading text while the percentiles are fetched.
		loadRankInfo(true, RANK_REASON_BENCH);
	}

	private int getResult(String name) {
		Integer value = Global.SCORE.get(name);
		return value == null ? 0 : value;
	}

	/**
	 * 屏幕得分：internal.db中本机屏幕材质的等级
	 */
	private int getScreenLevel() {
		int level = 0;
		InternalDBHelper db = new InternalDBHelper(mainActivity);
		// Queried with brand, model and firmware info; the first column of the first row is the
		// level, or 0 when no row matches.
		Cursor cursor = db.getScreenMertial(Build.BRAND, Build.MODEL,
				HardwareJNILib.getFirmwareInfo(mainActivity));
		if (cursor.moveToFirst())
			level = cursor.getInt(0);
		cursor.close();
		db.Close();
		return level;
	}

	/**
	 * 按测试状态显示按钮、进度、上次分数和背景
	 */
	private void showState() {
		// Does nothing until a view exists; onResume calls it again.
		if (aq == null || getView() == null)
			return;
		if (Global.inBenching) {
			aq.id(R.id.btnstart).text(R.string.benchstop);
			aq.id(R.id.pnlProgress).visible();
			// Redraws the stored step, so a view recreated during a run shows the current
			// progress.
			showStep(step);
			return;
		}
		aq.id(R.id.btnstart).text(R.string.start);
		aq.id(R.id.pnlProgress).gone();
		int total = Global.score.getTotalScore();
		long time = mainActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong("time", 0);
		// Scores restored without a saved time still show as no bench.
		if (total > 0 && time > 0) {
			aq.id(R.id.txtLastScore).text(getString(R.string.score, total));
			aq.id(R.id.txtLastBenchTime).text(getString(R.string.lasttime, getBenchTime(time)));
		} else {
			aq.id(R.id.txtLastScore).text(R.string.nobench);
			aq.id(R.id.txtLastBenchTime).text("");
		}
		mainActivity.changeBackground(mainActivity.getLocalLevel());
	}

	private String getBenchTime(long time) {
		// Formats with the default locale and time zone.
		String clock = new SimpleDateFormat("HH:mm").format(new Date(time));
		// 与保存时间用同一个时钟比较日期
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long now = System.currentTimeMillis();
		// A save made earlier on the same calendar day uses the today string with only the clock
		// time.
		if (day.format(new Date(time)).equals(day.format(new Date(now))))
			return getString(R.string.benchtoday, clock);
		// The date 24 hours before now is taken as yesterday's date.
		if (day.format(new Date(time)).equals(day.format(new Date(now - DateUtils.DAY_IN_MILLIS))))
			return getString(R.string.benchyestoday, clock);
		return getString(R.string.benchlastday,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time)));
	}

	/**
	 * 显示电池温度，达到设置的阈值时提示温度过高
	 */
	public void showTemperature() {
		if (aq == null || getView() == null)
			return;
		// Zero or below means there is no reading, so the panel is hidden.
		if (Global.batTemperature <= 0) {
			aq.id(R.id.pnlTemperature).gone();
			return;
		}
		// Stays 45 when the preference is missing or not a whole number, e.g. "45.5".
		int threshold = 45;
		try {
			threshold = Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(mainActivity)
					.getString("bat_temperature", "45"));
		} catch (NumberFormatException e) {
		}
		aq.id(R.id.pnlTemperature).visible();
		// The comparison includes the threshold, so 45 with a threshold of 45 counts as high and
		// shows the warning image.
		if (Global.batTemperature >= threshold) {
			aq.id(R.id.txtTemperature).text(getString(R.string.temphigh, Global.batTemperature));
			aq.id(R.id.imgTemperature).visible();
		} else {
			aq.id(R.id.txtTemperature).text(getString(R.string.tempnormal, Global.batTemperature));
			aq.id(R.id.imgTemperature).invisible();
		}
	}

	public void onScoreDetail(View view) {
		// Score details cannot be opened during a run.
		if (!Global.inBenching) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ScoreDetailFragment detail = ScoreDetailFragment.newInstance();
			ft.replace(R.id.benchdetail, detail, "scoredetail");
			ft.show(detail);
			ft.commit();
			// Called on the shared instance right after commit() schedules the transaction.
			detail.showScore();
		}
	}

	/**
	 * 取得本机分数超过的全部设备和同型号设备的百分比
	 * 
	 * @param show
	 *            是否显示正在读取
	 * @param reason
	 *            RANK_REASON_*
	 */
	public void loadRankInfo(boolean show, int reason) {
		// Needs an attached fragment, a positive total and a ready network, and otherwise sends
		// nothing.
		if (!isAdded() || Global.score.getTotalScore() <= 0 || !Util.isNetworkReady(mainActivity))
			return;
		// A request triggered by the connection is dropped once a world percentile is known; BENCH
		// and SHARE requests always go out.
		if (reason == RANK_REASON_CONNECTION && !worldPercent.equals(""))
			return;
		rankReason = reason;
		if (show)
			aq.id(R.id.txtAllRank).text(R.string.readrankinfo);

		JSONObject json = new JSONObject();
		try {
			// mid is the hex MD5 of the phone ID, as in the statistics hit; brand and model are
			// sent as Base64 text.
			json.put("mid", Base64.MD5(HardwareJNILib.getPhoneID(mainActivity).getBytes()));
			json.put("brand", Base64.encode(Build.BRAND.getBytes()));
			json.put("model", Base64.encode(Build.MODEL.getBytes()));
			json.put("total_point", Global.score.getTotalScore());
		} catch (JSONException e) {
		}
		// The token is computed over these exact encrypted bytes, so the body posted and the body
		// signed must be the same array.
		byte[] body = Base64.encodeByDES(json.toString().getBytes());
		String url = "http://rank.service.example/rank/index.php?action=getRankPercent&token="
				+ HttpHelper.getToken(body);
		HttpEntity entity = new ByteArrayEntity(body);
		Map<String, Object> params = new HashMap<String, Object>();
		// AQuery takes the "%entity" parameter as the raw request body, so the encrypted bytes are
		// posted unchanged.
		params.put("%entity", entity);
		AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
		cb.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		// weakHandler calls onGotRankInfo by name, only while this fragment is still reachable.
		cb.url(url).params(params).type(JSONObject.class).weakHandler(this, "onGotRankInfo");
		aq.ajax(cb);
	}

	public void onGotRankInfo(String url, JSONObject json, AjaxStatus status) {
		// A failed request gives a null json, which shows the load-error text.
		JSONObject data = json == null ? null : json.optJSONObject("data");
		if (data != null) {
			// A missing "all" leaves worldPercent "", so a later CONNECTION request tries again; a
			// missing device value shows 0.
			worldPercent = data.optString("all", "");
			aq.id(R.id.txtAllRank).text(getString(R.string.rankpercent, worldPercent));
			aq.id(R.id.txtDeviceRank).text(getString(R.string.devicepercent, data.optString("device", "0")));
		} else {
			aq.id(R.id.txtAllRank).text(R.string.loaderror);
		}
		// Sharing follows whether or not the rank loaded.
		if (rankReason == RANK_REASON_SHARE)
			mainActivity.shareScore();
	}

	/**
	 * 在后台依次运行测试，结束后回到UI线程继续下一项
	 */
	private class BenchThread extends Thread {
		private final int firstStep;
		private final BackgroundTester[] testers;
		/**
		 * Set on this thread and read by halt() on the UI thread; volatile so halt() stops the
		 * tester running now.
		 */
		private volatile BackgroundTester current;
		private volatile boolean halted;

		BenchThread(int firstStep, BackgroundTester[] testers) {
			this.firstStep = firstStep;
			this.testers = testers;
		}

		@Override
		public void run() {
			// halted is checked before each tester and again just before run(), so no new tester
			// starts after a halt.
			for (int i = 0; i < testers.length && !halted; i++) {
				final int testerStep = firstStep + i;
				// The progress update is posted to the UI thread and skipped if a stop has cleared
				// or replaced this thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (benchThread == BenchThread.this)
							showStep(testerStep);
					}
				});
				current = testers[i];
				// A tester that is stopped or whose saveResult() fails returns false, which ends
				// the thread without posting the next phase.
				if (halted || !current.run())
					return;
			}
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread, because a stop can land after the last
					// tester but before this runs.
					if (benchThread != BenchThread.this || halted)
						return;
					// Phase one leads into the 2D OpenGL step, and phase three, which starts at
					// step 5, ends the bench.
					if (firstStep == STEP_CPU_INT)
						startOpenGL(STEP_2D);
					else
						finishBench();
				}
			});
		}

		void halt() {
			halted = true;
			// Only the current tester needs stopping, since the loop starts no later tester once
			// halted is set.
			if (current != null)
				current.stop();
		}
	}
}
