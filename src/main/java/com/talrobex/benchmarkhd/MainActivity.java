/*
 * Acts as the main screen: it loads a native scoring library when the class loads, and on create
 * it builds per-level tables of backgrounds, button colors, share texts and score thresholds. It
 * also starts the application's location client. Receivers for battery, connectivity and the app's
 * own refresh action are registered in onResume and unregistered in onPause. The battery receiver
 * fills Global.batteryList and broadcasts the refresh action that redraws the temperature. Sharing
 * runs from onShare through shareScore, which saves a screenshot of the root view to the cache
 * directory and then starts weibo authorization. Much of the state is shared with other classes
 * through static fields of Global.
 */
package com.talrobex.benchmarkhd;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.talrobex.benchmarkhd.entity.InfoData;
import com.talrobex.benchmarkhd.fragment.BenchmarkFragment;
import com.talrobex.benchmarkhd.fragment.InformationFragment;
import com.talrobex.benchmarkhd.fragment.MainMenuFragment;
import com.talrobex.benchmarkhd.fragment.RankFragment;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.talrobex.benchmarkhd.weibo.SinaAuthDialogListener;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends FragmentActivity implements MainMenuFragment.onTabChangedListener {

	/**
	 * Also used as the wake lock tag in onCreate.
	 */
	public static final String TAG = "Benchmark";
	private static final int BENCH_VERSION = 1;

	/**
	 * Time in milliseconds of the previous back press, compared against TIME_DIFF in onKeyDown.
	 */
	private long mLastBackTime = 0;
	/**
	 * Window in milliseconds within which a second back press ends the process.
	 */
	private final long TIME_DIFF = 2000;

	/**
	 * The same client object the application holds; started in onCreate and stopped through
	 * app.mLocationClient in onDestroy.
	 */
	public LocationClient mLocationClient;
	private AQuery aq;
	private ApplicationEx app;
	
	/**
	 * Created in onCreate as a screen-dim wake lock tagged with TAG.
	 */
	public PowerManager.WakeLock mWakeLock;
	/**
	 * The info and widget receivers are built once in onCreate; the connection receiver is rebuilt
	 * on every onResume.
	 */
	BroadcastReceiver mInfoReceiver = null;
	ConnectionChangeReceiver mConnectionReceiver = null;
	BroadcastReceiver mWidgetReceiver = null;
	
	
	/**
	 * Five share templates where index i belongs to level i + 1, read by getLocalShareText.
	 */
	List<String> weiboList = new ArrayList<String>();
	/**
	 * Set by onTabChanged and read only in onCreateOptionsMenu.
	 */
	private int currentTab = 0; // 当前Tab页面索引
	/**
	 * Cycles through 0 to 5 in onChangeBG.
	 */
	int bgIndex = 0;
	
	/**
	 * Indexed by level 0 to 5, as are btnBackground, in changeBackground.
	 */
	int[] backgrounds = new int[6];
	int[] btnBackground = new int[6];
	/**
	 * Ascending score thresholds: level n covers scores from levelList[n-1] up to but not
	 * including levelList[n], and level 5 covers levelList[4] and above.
	 */
	int[] levelList = new int[5];

	/**
	 * Set to true as soon as either library loads.
	 */
	public static boolean gLoadEngine = false;
	static{
		// Runs once per class load, so the native library is in place before any instance exists;
		// if the CPU-specific load fails it falls back to Score_1.
		if (!gLoadEngine) {
			if (!loadLibScore())
				loadLibScore_v6();
		}
	}
	
	/**
	 * Parses the CPU version reported by the native helper; values above 20 are divided by ten, so
	 * "71" becomes 7 and loads Score_v7_1, while "61" becomes 6 and loads Score_1. A version
	 * string that does not parse is caught by the Exception branch, and the method returns false.
	 */
	public static boolean loadLibScore() {
		try {
			int nver = Integer.valueOf(HardwareJNILib.getCPUVersion());
			if (nver > 20)
				nver /= 10;
			if (nver > 6)
				System.loadLibrary("Score_v7_1");
			else
				System.loadLibrary("Score_1");
			gLoadEngine = true;
			return true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Fallback that always tries Score_1; returns false if that library cannot be linked either.
	 */
	public static boolean loadLibScore_v6() {
		try {
			System.loadLibrary("Score_1");
			gLoadEngine = true;
			return true;
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        
        // The layout must be set before aq and findViewById reach views such as mainRoot and
        // btnstart.
        setContentView(R.layout.main);
        
        backgrounds[0] = R.drawable.no_score;
        backgrounds[1] = R.drawable.animate_level1_bg;
        backgrounds[2] = R.drawable.animate_level2_bg;
        backgrounds[3] = R.drawable.animate_level3_bg;
        backgrounds[4] = R.drawable.animate_level4_bg;
        backgrounds[5] = R.drawable.animate_level5_bg;

        // Color ints applied to the start button per level in changeBackground.
        btnBackground[0] = 0x99000000;
        btnBackground[1] = 0x22FFFFFF;
        btnBackground[2] = 0x99000000;
        btnBackground[3] = 0x44FFFFFF;
        btnBackground[4] = 0x44FFFFFF;
        btnBackground[5] = 0x99000000;
        
        weiboList.clear();
        // Order matters: getLocalShareText picks these entries by level minus one.
        weiboList.add(getResources().getString(R.string.weibolevel1));
        weiboList.add(getResources().getString(R.string.weibolevel2));
        weiboList.add(getResources().getString(R.string.weibolevel3));
        weiboList.add(getResources().getString(R.string.weibolevel4));
        weiboList.add(getResources().getString(R.string.weibolevel5));
        
        // The range checks in getLocalLevel and getLocalShareText depend on these values rising.
        levelList[0] = 0;
        levelList[1] = 1463;
        levelList[2] = 3994;
        levelList[3] = 7432;
        levelList[4] = 13074;
        
        // The product of these values decides in shareScore whether the screenshot is scaled down.
        Global.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        Global.screenWidth = getWindowManager().getDefaultDisplay().getWidth();

        //禁止休眠
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
        
        aq = new AQuery(this);
		app = ((ApplicationEx)MainActivity.this.getApplication());

		// Listens for the app's own refresh action, which the battery receiver and onResume send
		// after they update Global.batTemperature.
		mWidgetReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				if (action.equals("talrobex.benchmarkhd.refresh"))
				{
					BenchmarkFragment.newInstance().showTemperature();
				}
			}
		};
        
        //定位
		Global.inBenching = false;
        // Options must be set on the client before it is started.
        mLocationClient = ((ApplicationEx)this.getApplication()).mLocationClient;
        setLocationOption(); 		
        mLocationClient.start();
        
        //电池状态监听
		mInfoReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				int nTemperature = 0;
				if (action.equals(Intent.ACTION_BATTERY_CHANGED))
				{
					onBatteryChanged(intent, Global.batteryList);
					nTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0); // 温度
					// Divides by ten until the value is 100 or less, so 315 becomes 31 and 1000
					// stays 100; only positive readings are stored.
					if (nTemperature > 0)
					{
						while (nTemperature > 100) 
						{
							nTemperature = nTemperature / 10;
						}

						if (nTemperature > 0)
						{
							Global.batTemperature = nTemperature;
							// Updates the benchmark fragment directly and also broadcasts the
							// refresh action, so the widget receiver calls showTemperature as
							// well.
							BenchmarkFragment.newInstance().showTemperature();
							
			                Intent i = new Intent("talrobex.benchmarkhd.refresh", null);
			                sendBroadcast(i);							
						}
					}
				}
			}
		};
		
		app.sendStatic("open");		 

    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// true means the key is consumed; during a benchmark every key is swallowed.
		boolean flag = true;
		if (!Global.inBenching) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				long curTime = (new Date()).getTime();
				// For example, presses at 10000 ms and 11500 ms differ by 1500, which is under
				// TIME_DIFF and ends the process; a slower second press only resets the timer and
				// shows the hint again.
				if (curTime - mLastBackTime < TIME_DIFF) {
					android.os.Process.killProcess(android.os.Process.myPid());
					flag = super.onKeyDown(keyCode, event);
				} else {
					mLastBackTime = curTime;
					Toast.makeText(this, getResources().getString(R.string.quithint),
					2000).show();
				}
			} else
				flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}   

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	
        getMenuInflater().inflate(R.menu.option_menu, menu);   
        Global.menu = menu;
		// On tab 0 refresh is hidden and share shown; on other tabs the items keep their menu
		// resource defaults.
		if (currentTab == 0)
		{
			menu.findItem(R.id.menuRefresh).setVisible(false);
			menu.findItem(R.id.menuShare).setVisible(true);
		}
		
        return true;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// All items are ignored while a benchmark runs; the method returns false in every case.
		if (!Global.inBenching) {
			switch (item.getItemId()) {
			case R.id.menuShare:
				onShare(null);
			    break;
			    
			case R.id.menuRefresh:
				// Refresh is passed to the rank fragment instance from newInstance.
				RankFragment.newInstance().onRefresh(null);
				break;
				
			case R.id.menuScreenTest:
				{
					Intent intent = new Intent(this, ScreenTest.class);
					startActivity(intent);
				}
				break;
				
			case R.id.menuSetting:
				{
					Intent intent = new Intent(this, talrobexSetting.class);
					startActivity(intent);
				}
				break;
				
			case R.id.menuAbout:
				{
					LayoutInflater inflater = getLayoutInflater();
					View layout = inflater.inflate(R.layout.aboutdialog,
							(ViewGroup) findViewById(R.id.aboutDialog));
		
					// A separate AQuery bound to the dialog layout, so ids resolve inside the
					// dialog and not in the activity.
					AQuery aq = new AQuery(layout);
					aq.id(R.id.version).text(app.getVersionName());
					aq.id(R.id.copyright).text(getResources().getString(R.string.copyright));
					
					new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.aboutapp))
					.setView(layout)
					.setPositiveButton(getResources().getString(R.string.ok), null).show();	
				}
				break;
			};
		}
		return false;
	}	
	
    private void setLocationOption(){
    	// No GPS, a fixed coordinate type, scan span 0 and a fixed service name; applied before
    	// start in onCreate.
    	LocationClientOption option = new LocationClientOption();
    	option.setOpenGps(false);//不打开gps
    	option.setCoorType("bd09ll");     //设置坐标类型
		option.setScanSpan(0);
		option.setServiceName("com.baidu.location.service_v2.6c");
		mLocationClient.setLocOption(option);
    	
    }
    
	@Override
	protected void onDestroy() {
		// Stops the application-owned client that onCreate started.
		app.mLocationClient.stop();
		
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		
		// The three receivers are registered in onResume, so each pause must unregister them before
		// the next resume registers them again.
		unregisterReceiver(mInfoReceiver);
		unregisterReceiver(mWidgetReceiver);
		unregisterReceiver(mConnectionReceiver);
		
		// When a benchmark that is neither 2D nor 3D is running, pausing fires the start button's
		// click handler.
		if (Global.inBenching && !Global.in2DBenchMode && !Global.in3DBenchMode)
		{
			aq.id(R.id.btnstart).click();
		}
				
		super.onPause();
	}

	@Override
	protected void onResume() {		
		
		super.onResume();

		// Reads the temperature sensor on each resume; a positive value replaces
		// Global.batTemperature and triggers the refresh broadcast.
		int nTemperature = Util.getTemperatureSensor();
		if (nTemperature > 0)
		{
			Global.batTemperature = nTemperature;
            Intent i = new Intent("talrobex.benchmarkhd.refresh", null);
            sendBroadcast(i);	
		}
		
		//注册电池监听
		registerReceiver(mInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		
		registerReceiver(mWidgetReceiver, new IntentFilter("talrobex.benchmarkhd.refresh"));

	    //监听网络变化
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // A new connection receiver is made on each resume; onPause unregisters it before the next
        // one is registered.
        mConnectionReceiver = new ConnectionChangeReceiver();
        registerReceiver(mConnectionReceiver, mFilter);

	}

	public void changeBackground(int level)
	{
		// Levels outside 0 to 5 are ignored; level 0 hides the rank texts and shows the legend,
		// and any other level does the reverse.
		if (level >= 0 && level <= 5)
		{
			if (level == 0)
			{
				aq.id(R.id.txtAllRank).invisible();
				aq.id(R.id.txtDeviceRank).invisible();
				aq.id(R.id.txtLegend).visible();				
			}
			else
			{
				aq.id(R.id.txtAllRank).visible();
				aq.id(R.id.txtDeviceRank).visible();
				aq.id(R.id.txtLegend).gone();
			}
				
			aq.id(R.id.btnstart).backgroundColor(btnBackground[level]);
			  
			aq.id(R.id.mainRoot).background(backgrounds[level]);
		}
	}
	

    /**
     * For example, a score of 5000 is at least 3994 and under 7432, giving level 3; a score of 0
     * or less stays at level 0.
     */
    public int getLocalLevel()
    {
    	int nLevel = 0;
    	int score = Global.score.getTotalScore();
    	if (score == 0)
    		nLevel = 0;
    	if (score > levelList[0] && score < levelList[1])
    		nLevel = 1;
    	else if (score >= levelList[1] && score < levelList[2])
    		nLevel = 2;
    	else if (score >= levelList[2] && score < levelList[3])
    		nLevel = 3;
    	else if (score >= levelList[3] && score < levelList[4])
    		nLevel = 4;
    	else if (score >= levelList[4])
    		nLevel = 5;
    	
    	return nLevel;
    }
    
    
    /**
     * Shows the current index and then advances it, so after index 5 the next call starts again at
     * 0.
     */
    public void onChangeBG(View view) {
    	changeBackground(bgIndex);
    	bgIndex = (bgIndex + 1) % 6;
    }
    
    
    /**
     * Needs a positive score and a ready network; if the world percent is still empty it asks the
     * benchmark fragment to load rank info for sharing, otherwise it shares at once.
     */
    public void onShare(View v) {
		if (Global.score.getTotalScore() <= 0)
		{
			Toast.makeText(this, getResources().getString(R.string.weibohint1),
					Toast.LENGTH_SHORT).show();
			return;
		}

		if (!Util.isNetworkReady(MainActivity.this))
		{
			Toast.makeText(this, getResources().getString(R.string.weibohint2),
					Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (BenchmarkFragment.newInstance().worldPercent.equals(""))
		{
			BenchmarkFragment.newInstance().loadRankInfo(true, BenchmarkFragment.RANK_REASON_SHARE);
		}
		else
		{
			shareScore();
		}
    }
    
    /**
     * Builds the text, captures mainRoot's drawing cache, writes it as a JPEG to the cache
     * directory, then stores the text in Global and starts weibo authorization.
     */
    public void shareScore()
    {
    	String sharedText; 
    	
		// Falls back to the locally built text when Global.shareText is empty; any "####" in it is
		// then replaced by the device name.
		if (Global.shareText.equals(""))
	  		Global.shareText = getLocalShareText();
		
		String manufacturer = Build.MANUFACTURER;
		String deviceName = Build.MODEL;
		
		deviceName = Util.getDeviceName(manufacturer, deviceName);

		Global.shareText = Global.shareText.replace("####", deviceName);

	    sharedText = Global.shareText;
	    
    	LinearLayout mainRoot = (LinearLayout)findViewById(R.id.mainRoot);
    	
    	//Refresh screen
    	mainRoot.invalidate();
    	
		mainRoot.setDrawingCacheEnabled(true);
		Bitmap bmp = mainRoot.getDrawingCache();

		try {
			Bitmap bmp2 = null;
			try {
				// The limit is 640 * 1440 = 921600 pixels: a 720x1280 screen reaches it and is
				// scaled by 0.67, while 480x800 = 384000 is copied at full size.
				if (Global.screenHeight * Global.screenWidth >= 640 * 1440)
				{
					Matrix matrix = new Matrix();
					matrix.postScale((float) 0.67, (float) 0.67); // 长和宽放大缩小的比例
					bmp2 = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
							bmp.getHeight(), matrix, true);
				}
				else
				{
					bmp2 = Bitmap.createBitmap(bmp);
				}
			} catch (Exception | OutOfMemoryError e) {
				// Without a screenshot the share stops with the failure hint; the finally below still
				// turns the drawing cache off.
				Log.i("ERROR", String.valueOf(e));
				Toast.makeText(this, getResources().getString(R.string.weibofail), Toast.LENGTH_SHORT).show();
				return;
			}

			File cacheDir = this.getCacheDir();
			// One fixed file name, so each share deletes and overwrites the previous image.
			File file = new File(cacheDir + File.separator
					+ "talrobex_weibo_img.jpg");
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fos = new FileOutputStream(file);
			BufferedOutputStream bos = new BufferedOutputStream(fos, 8192);
			try {
				// JPEG at quality 75 through an 8 KB buffer; both streams are closed even if
				// compression throws.
				bmp2.compress(Bitmap.CompressFormat.JPEG, 75, bos);
				bos.flush();
			} finally {
				bos.close();
				fos.close();
			}
			// Both bitmaps are recycled only after the image is written; bmp is the drawing cache
			// bitmap.
			bmp2.recycle();
			bmp.recycle();
		} catch (FileNotFoundException e) {
			Toast.makeText(this, getResources().getString(R.string.weibofail), Toast.LENGTH_SHORT).show();
			return;
		} catch (IOException e) {
			Toast.makeText(this, getResources().getString(R.string.weibofail), Toast.LENGTH_SHORT).show();
			return;
		} finally {
			// Runs on every exit path, including the early return after a failed bitmap copy.
			mainRoot.setDrawingCacheEnabled(false);
		}
	
    	// Source and text are left in Global before authorization begins.
    	Global.weiboSource = Global.WEIBO_SOURCE.HOME;
    	Global.weiboText = sharedText;
    	
    	Global.sinaWeibo.authorize(this,new SinaAuthDialogListener(this, SinaShareActivity.class));
    }

    /**
     * For example, a score of 8000 falls between 7432 and 13074, so weiboList.get(3) is used with
     * "$$$$" replaced by the device name and "****" by "8000"; a score of 0 or less gives an empty
     * string.
     */
    public String getLocalShareText()
    {
    	String shareText = "";
    	int score = Global.score.getTotalScore();
       
		String manufacturer = Build.MANUFACTURER;
		String deviceName = Build.MODEL;
		deviceName = Util.getDeviceName(manufacturer, deviceName);
    	
    	if (score > levelList[0] && score < levelList[1])
    		shareText = weiboList.get(0);
    	else if (score >= levelList[1] && score < levelList[2])
    		shareText = weiboList.get(1);
    	else if (score >= levelList[2] && score < levelList[3])
    		shareText = weiboList.get(2);
    	else if (score >= levelList[3] && score < levelList[4])
    		shareText = weiboList.get(3);
    	else if (score >= levelList[4])
    		shareText = weiboList.get(4);

		shareText = shareText.replace("$$$$", deviceName);
		shareText = shareText.replace("****", Integer.toString(score));

    	return shareText;
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data are ignored; request code 32973 goes to weibo authorization, and
		// any other code allows temperature reading again and passes the data to the benchmark
		// fragment.
		if (data != null)
		{
	        if(requestCode == 32973){
			 Global.sinaWeibo.authorizeCallBack(requestCode, resultCode, data);
		 }
        
        else
        {
        	Global.canReadTemp = true;
    		BenchmarkFragment.newInstance().processActivityResult(data);
        }
		}
	}
	
	//监听网络连接变化的广播接收器
    private class ConnectionChangeReceiver extends BroadcastReceiver {
    	@Override
    	public void onReceive(Context context, Intent intent) {
    		// Any connectivity broadcast with an available active network triggers a rank info
    		// load for the connection reason.
    		ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
    		
    		if ((activeNetInfo != null) && activeNetInfo.isAvailable())
    		{
    			//判断是否获取排行信息
    			BenchmarkFragment.newInstance().loadRankInfo(false, BenchmarkFragment.RANK_REASON_CONNECTION);
    		}
    	}
    }

	@Override
	public void onTabChanged(int index) {
		// Only index 0 changes the menu, and only when it is next created.
		currentTab = index;
	}    
    
	/**
	 * 解析监听到的数据
	 * @param intent 监听传来的数据
	 * @param showlist 输出的数据
	 */
	public void onBatteryChanged(Intent intent, List<InfoData> showlist)
	{
		// Percent is integer math: level 45 on scale 50 gives 45 * 100 / 50 = 90%.
		int nScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0); // 电池最大值
		int nLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100); // 当前电量
		String BatteryStatus = "";
		String BatteryPlugged = "";
		String BatteryHealth = "";
		
		// Status, plug and health values not listed below leave an empty string, which AddItemEx
		// writes over an existing row but AddItem never adds as a new one.
		switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN))// 状态
		{
		case BatteryManager.BATTERY_STATUS_UNKNOWN: // 未知
			BatteryStatus = getString(R.string.unknown);
			break;
		case BatteryManager.BATTERY_STATUS_CHARGING: // 正在充电
			BatteryStatus = getString(R.string.charging);
			break;
		case BatteryManager.BATTERY_STATUS_FULL: // 充满
			BatteryStatus = getString(R.string.fullcharge);
			break;
		case BatteryManager.BATTERY_STATUS_DISCHARGING: // 放电
			BatteryStatus =  getString(R.string.leeching);
			break;
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING: // 没有充电
			BatteryStatus =  getString(R.string.uncharge);
			break;
		}
		
		// A missing extra is treated as AC; 0, meaning unplugged, falls to the default text.
		switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)) // 电源
		{
		case BatteryManager.BATTERY_PLUGGED_AC: // 交流
			BatteryPlugged =  getString(R.string.accharge);
			break;
		case BatteryManager.BATTERY_PLUGGED_USB: // USB
			BatteryPlugged = getString(R.string.usbcharge);
			break;
		default:
			BatteryPlugged =  getString(R.string.uncharge);
		}
		
		switch (intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN)) // 状态
		{
		case BatteryManager.BATTERY_HEALTH_GOOD: // 正常
			BatteryHealth = getString(R.string.batterygood);
			break;
		case BatteryManager.BATTERY_HEALTH_DEAD: // 电池损坏
			BatteryHealth = getString(R.string.batterydead);
			break;
		case BatteryManager.BATTERY_HEALTH_OVERHEAT: // 电池过热
			BatteryHealth = getString(R.string.batteryoverheat);
			break;
		case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE: // 电压过高
			BatteryHealth = getString(R.string.batteryovervol);
			break;
		case BatteryManager.BATTERY_HEALTH_UNKNOWN: // 未知
			BatteryHealth = getString(R.string.batteryunknown);
			break;
		}
		
		AddItemEx(showlist, getString(R.string.power), String.format("%d%%", nLevel * 100 / nScale)); // 电量
		// Voltage in millivolts becomes volts with one decimal, so 3870 shows as "3.9V".
		AddItemEx(showlist, getString(R.string.voltage), String.format("%.1fV", intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0)/1000.0)); // 电池电压
		// Uses Global.batTemperature as it stands; the battery receiver updates that value only
		// after this method returns.
		AddItemEx(showlist, getString(R.string.temperature), String.format("%d℃", Global.batTemperature)); // 温度
		AddItemEx(showlist, getString(R.string.status), BatteryStatus); // 状态
		AddItemEx(showlist, getString(R.string.chargestatus), BatteryPlugged); // 充电来源
		AddItemEx(showlist, getString(R.string.batteryhealth), BatteryHealth); // 电池健康
		
		// The information fragment is told the health text only while it is attached.
		if (InformationFragment.newInstance().isAdded())
		{
			InformationFragment.newInstance().onBatteryChanged(BatteryHealth);		
		}
	}
	
	/**
	 * 检测一个条目是否已经存在，存在就替换，否则就添加
	 * 
	 * @param Name
	 *            Name
	 * @param ItemValue
	 *            ItemValue
	 */
	private void AddItemEx(List<InfoData> Item, String Name, String ItemValue) {
		// Rows are matched by title and the first match is updated in place; otherwise AddItem
		// appends a new row.
		boolean IsFound = false;
		for (int i = 0; i < Item.size(); i++) {
			InfoData ItemData = Item.get(i);
			String s = ItemData.getTitle();
			if (s.equals(Name)) {
				ItemData.setValue(ItemValue);
				IsFound = true;
				break;
			}
		}

		if (!IsFound) {
			AddItem(Item, Name, ItemValue);
		}
	}
	
	/**
	 * 显示字符串
	 * 
	 * @param Name
	 *            Name
	 * @param ItemValue
	 *            Value
	 */
	private void AddItem(List<InfoData> Item, String Name, String ItemValue) {
		// Null or empty values are never added, so such a row first appears once it has a value.
		if (!TextUtils.isEmpty(ItemValue)) {
			InfoData data = new InfoData();
			data.setTitle(Name);
			data.setValue(ItemValue);
			data.setExpanded(false);
			data.setType(Global.INFO_TYPE.DATA);
			Item.add(data);
		}
	}		
}
