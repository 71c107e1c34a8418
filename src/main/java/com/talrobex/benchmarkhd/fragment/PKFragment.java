/*
 * Shows a side-by-side benchmark comparison between this device and another model, using the
 * arguments handed in through setData. Each resume or refresh click checks for a local total score
 * and a network connection, then posts an encoded request through AQuery; the response arrives in
 * onReadCompare. That callback fills the device descriptions, rebuilds compareDataList as one
 * header row plus one row per category, and builds a summary sentence. CompareAdapter draws that
 * list. showHint switches between the list and an information panel used for loading and error
 * states.
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.entity.Score;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.qihoo360.mobilesafe.bench.utility.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** 
* 这个类的作用：PK比较详细界面
*/
public class PKFragment extends Fragment
{
	/**
	 * Shared instance handed out by newInstance; onDestroy clears it so the next call builds a
	 * fresh fragment.
	 */
	private static PKFragment instance = null;
	
	/**
	 * Returns the same fragment object on every call until it is destroyed, so arguments from a
	 * later setData replace the earlier ones.
	 */
	public static PKFragment newInstance()
	{
		if (instance == null)
		{
			instance = new PKFragment();
		}
		
		return instance;
	}
	
	/**
	 * Compares from the local device's side: LARGER means this device's score is higher. Every
	 * constructor starts a row at UNKNOWN.
	 */
	private enum COMPARE_RESULT
	{
		UNKNOWN, LARGER, SMALLER, EQUAL
	}
	
	/**
	 * Defaults keep string concatenation free of null, and core starts at 1 so a missing cpu_core
	 * still maps to a label in getCoreString.
	 */
	private class DeviceData
	{
		int core = 1;
		String frequency = "";
		String memory = "";
		String sd = "";
		String screenRes = "";
		String screenSize = "";
		String device = "";
	}
	
	/**
	 * One list row. The header row only sets isHeader; the adapter fills its column titles from
	 * resources.
	 */
	private class PKData
	{
		boolean isHeader;
		String name;
		int myScore;
		String myDevice;
		int otherScore;
		String otherDevice;
		COMPARE_RESULT result;
		
		public PKData(boolean isHeader)
		{
			this.isHeader = isHeader;
			this.result = COMPARE_RESULT.UNKNOWN;
		}
		
		public PKData(boolean isHeader, String name, int myScore, String myDevice, int otherScore, String otherDevice)
		{
			this.isHeader = isHeader;
			this.name = name;
			this.myScore = myScore;
			this.myDevice = myDevice;
			this.otherScore = otherScore;
			this.otherDevice = otherDevice;
			this.result = COMPARE_RESULT.UNKNOWN;
		}
	}
	
	/**
	 * Only ERROR and LOADING change the panel buttons in showHint; the other modes just show the
	 * text.
	 */
	private enum HINT_MODE
	{
		INFORMATION, WARNING, ERROR, LOADING
	}
	
	/**
	 * otherID, name and mode are reloaded from the Bundle on every refresh; otherID is sent as
	 * pkmid and mode as pkflag.
	 */
	private String otherID = "";
	private String name = "";
	private String hint = "";
	private DeviceData myDevice = new DeviceData();
	private DeviceData otherDevice = new DeviceData();
	private Score otherScore;
	/**
	 * Written by onReadCompare and read by CompareAdapter, both on the UI thread; the adapter is
	 * told of changes only after the whole list is rebuilt.
	 */
	private List<PKData> compareDataList;
	private CompareAdapter compareAdapter;
	private AQuery aq;
	private Bundle data;
	private Activity mainActivity;
	private Resources res;
	private int mode = 0;
	private int flag;
	/**
	 * Number of categories where the local score is strictly higher, from 0 to 9; the total row is
	 * not counted.
	 */
	private int count;
	
	/**
	 * onAttach runs before onCreate, so mainActivity is already set when the adapter receives it
	 * as its inflation context.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		compareDataList = new ArrayList<PKData>();
		compareAdapter = new CompareAdapter(mainActivity);
		res = getResources();
		otherScore = new Score();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fragpk, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		aq = new AQuery(view);
		// The adapter is bound while the list is still empty; rows appear only after a response is
		// parsed.
		aq.id(R.id.lvCompare).adapter(compareAdapter);
		aq.id(R.id.otherscore).text(name);
		// AQuery finds the handler by name, so onRefresh must stay public and take a single View
		// argument.
		aq.id(R.id.refresh).clicked(this, "onRefresh");
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Reloads every time the fragment comes back to the foreground; the null view marks a call
		// that did not come from a click.
		onRefresh(null);
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mainActivity = activity;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// 销毁后不再复用，以免留住旧的 Activity
		instance = null;
	}
	
	/**
	 * Stops with a toast before any request if there is no local total score or no network, so the
	 * request is only made for a device that has been benchmarked.
	 */
	public void onRefresh(View view)
	{
		// 如果测试分数为0
		if (Global.score.getTotalScore() == 0)
		{
			Toast.makeText(mainActivity, res.getString(R.string.noscore), Toast.LENGTH_SHORT).show();
			return;
		}
		// 如果没有网络
		else if (!Util.isNetworkReady(mainActivity))
		{
			Toast.makeText(mainActivity, getResources().getString(R.string.nonetwork2), Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Requires setData to have supplied a Bundle first; mid and name may be absent, in which
		// case they become null.
		flag = getData().getInt("flag", 0);
		otherID = getData().getString("mid");
		name = getData().getString("name");
		aq.id(R.id.otherscore).text(name);
		mode = getData().getInt("mode", 0);
		
		getOtherScore();
	}
	
	public void getOtherScore()
	{
		// Hides the list and shows the loading panel until onReadCompare replaces it.
		showHint(true, HINT_MODE.LOADING, getResources().getString(R.string.loading));
		
		JSONObject json = new JSONObject();
		try
		{
			// This device is identified by Base64.MD5 of the HardwareJNILib phone ID, and the
			// other model by otherID.
			json.put("mid", Base64.MD5(HardwareJNILib.getPhoneID(mainActivity).getBytes()));
			json.put("flag", 0);
			json.put("pkmid", otherID);
			json.put("pkflag", mode);

			String postData = json.toString();
			// The same encoded bytes feed both the token and the request body, so any change to
			// the body must happen before getToken is called.
			byte[] baseData = Base64.encodeByDES(postData.getBytes());
			String url = "http://score.service.example/rank/index.php?action=getpkModelpoint&token=" + HttpHelper.getToken(baseData);
			HttpEntity entity = new ByteArrayEntity(baseData);
			Map<String, Object> params = new HashMap<String, Object>();
			// AQuery sends the value under "%entity" as the raw POST body instead of form fields.
			params.put("%entity", entity);
			AjaxCallback<String> cb = new AjaxCallback<String>();
			cb.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// The callback is named by string and held weakly, so onReadCompare must keep its
			// public (String, String, AjaxStatus) signature.
			cb.url(url).params(params).type(String.class).weakHandler(this, "onReadCompare");
			aq.ajax(cb);
		}
		catch (JSONException e)
		{
		}
	}
	
	/**
	 * A null body, unparsable JSON or a missing "data" object each end in the error panel, which
	 * shows the refresh button for a retry.
	 */
	public void onReadCompare(String url, String html, AjaxStatus status)
	{
		JSONObject json=null;
		if(html==null)
		{
			showHint(true,HINT_MODE.ERROR,getResources().getString(R.string.loaderror));
			return;
		}
		try
		{
			json = new JSONObject(html);
		}
		catch (JSONException e)
		{
		}

		if(json==null)
		{
			showHint(true,HINT_MODE.ERROR,getResources().getString(R.string.loaderror));
			return;
		}
		
		// Expected shape: a top-level "data" object holding a "pk" object for the other model and
		// a "my" object for this device.
		JSONObject data = json.optJSONObject("data");
		if(data==null)
		{
			showHint(true,HINT_MODE.ERROR,getResources().getString(R.string.loaderror));
			return;
		}
		
		// 获取对方数据，缺少时不沿用上一次对比的
		otherDevice = new DeviceData();
		// With no "pk" object every opposing score stays 0; for example, a local CPU integer score
		// of 800 against 0 is shown as LARGER.
		otherScore = new Score();
		JSONObject otherdev = data.optJSONObject("pk");
		if (otherdev != null)
		{
			otherDevice.core = otherdev.optInt("cpu_core", 1);
			otherDevice.frequency = otherdev.optString("cpu_frequency", "");
			otherDevice.memory = otherdev.optString("mem_size", "");
			otherDevice.sd = otherdev.optString("store_size", "");
			// Screen size and model alias arrive Base64-encoded and are decoded; the other fields
			// are used as sent.
			otherDevice.screenSize = Base64.decode(otherdev.optString("screen_size", ""));
			otherDevice.screenRes = otherdev.optString("screen_resolution", "");
			otherDevice.device = Base64.decode(otherdev.optString("model_alias", ""));
			
			// Each category defaults to 0 when absent. No total is read from the response; the
			// total row uses otherScore.getTotalScore() after these setters.
			otherScore.setCpuInt(otherdev.optInt("cpu_int_point", 0));
			otherScore.setCpuFloat(otherdev.optInt("cpu_float_point", 0));
			otherScore.setMemory(otherdev.optInt("ram_point", 0));
			otherScore.setGraphic2d(otherdev.optInt("point_2d", 0));
			otherScore.setGraphic3d(otherdev.optInt("point_3d", 0));
			otherScore.setSdInternal(otherdev.optInt("rom_point", 0));
			otherScore.setSdExt(otherdev.optInt("sd_point", 0));
			otherScore.setDb(otherdev.optInt("db_point", 0));
			otherScore.setScreen(otherdev.optInt("screen_point", 0));
		}
		
		// 获取自己数据
		JSONObject mydev = data.optJSONObject("my");
		// myDevice is not recreated, so if "my" is missing the previous description stays. Local
		// scores always come from Global.score, not from the response.
		if (mydev != null)
		{
			myDevice.core = mydev.optInt("cpu_core", 1);
			myDevice.frequency = mydev.optString("cpu_frequency", "");
			myDevice.memory = mydev.optString("mem_size", "");
			myDevice.sd = mydev.optString("store_size", "");
			myDevice.screenSize = Base64.decode(mydev.optString("screen_size", ""));
			myDevice.screenRes = mydev.optString("screen_resolution", "");
			myDevice.device = Base64.decode(mydev.optString("model_alias", ""));
		}

		// 比较
		count = 0;
		// Clearing here stops repeated refreshes from appending duplicate rows; the header is
		// always index 0.
		compareDataList.clear();
		compareDataList.add(new PKData(true));
		
		PKData pkdata = null;
		
		// CPU整数
		pkdata = new PKData(false, res.getString(R.string.benchcpuint), Global.score.getCpuInt(),
				getCoreString(myDevice.core) + myDevice.frequency, otherScore.getCpuInt(),
				getCoreString(otherDevice.core) + otherDevice.frequency);
		// Example: 1200 against 900 gives LARGER and raises count to 1; equal scores give EQUAL
		// and leave count unchanged.
		if (Global.score.getCpuInt() > otherScore.getCpuInt())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getCpuInt() < otherScore.getCpuInt())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 浮点
		pkdata = new PKData(false, res.getString(R.string.benchcpufloat), Global.score.getCpuFloat(),
				getCoreString(myDevice.core) + myDevice.frequency, otherScore.getCpuFloat(),
				getCoreString(otherDevice.core) + otherDevice.frequency);
		if (Global.score.getCpuFloat() > otherScore.getCpuFloat())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getCpuFloat() < otherScore.getCpuFloat())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 内存
		pkdata = new PKData(false, res.getString(R.string.benchmem), Global.score.getMemory(), myDevice.memory,
				otherScore.getMemory(), otherDevice.memory);
		if (Global.score.getMemory() > otherScore.getMemory())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getMemory() < otherScore.getMemory())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 2D
		pkdata = new PKData(false, res.getString(R.string.bench2d), Global.score.getGraphic2d(), "",
				otherScore.getGraphic2d(), "");
		if (Global.score.getGraphic2d() > otherScore.getGraphic2d())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getGraphic2d() < otherScore.getGraphic2d())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 3D
		pkdata = new PKData(false, res.getString(R.string.bench3d), Global.score.getGraphic3d(), "",
				otherScore.getGraphic3d(), "");
		if (Global.score.getGraphic3d() > otherScore.getGraphic3d())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getGraphic3d() < otherScore.getGraphic3d())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 内置测试
		pkdata = new PKData(false, res.getString(R.string.benchsdinternal), Global.score.getSdInternal(), "",
				otherScore.getSdInternal(), "");
		if (Global.score.getSdInternal() > otherScore.getSdInternal())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getSdInternal() < otherScore.getSdInternal())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 外置测试
		pkdata = new PKData(false, res.getString(R.string.benchsdext), Global.score.getSdExt(), "",
				otherScore.getSdExt(), "");
		if (Global.score.getSdExt() > otherScore.getSdExt())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getSdExt() < otherScore.getSdExt())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 数据库测试
		pkdata = new PKData(false, res.getString(R.string.benchdb), Global.score.getDb(), "", otherScore.getDb(), "");
		if (Global.score.getDb() > otherScore.getDb())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getDb() < otherScore.getDb())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 屏幕测试
		pkdata = new PKData(false, res.getString(R.string.benchscreen), Global.score.getScreen(), myDevice.screenSize
				+ "\n" + myDevice.screenRes, otherScore.getScreen(), otherDevice.screenSize + "\n"
				+ otherDevice.screenRes);
		if (Global.score.getScreen() > otherScore.getScreen())
		{
			count += 1;
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getScreen() < otherScore.getScreen())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		
		// 总分测试
		pkdata = new PKData(false, res.getString(R.string.benchtotal), Global.score.getTotalScore(), "",
				otherScore.getTotalScore(), "");
		if (Global.score.getTotalScore() > otherScore.getTotalScore())
		{
			pkdata.result = COMPARE_RESULT.LARGER;
		}
		else if (Global.score.getTotalScore() < otherScore.getTotalScore())
		{
			pkdata.result = COMPARE_RESULT.SMALLER;
		}
		else
		{
			pkdata.result = COMPARE_RESULT.EQUAL;
		}
		compareDataList.add(pkdata);
		// Notified once, after all eleven rows exist, so the list never draws a partly built
		// comparison.
		compareAdapter.notifyDataSetChanged();
		
		// 切换列表的堆叠方式以重置列表位置
		ListView listView = aq.id(R.id.lvCompare).getListView();
		// If the list already stacks from the bottom, only the switch back to false runs, which
		// still resets the position to the top.
		if (!listView.isStackFromBottom())
		{
			listView.setStackFromBottom(true);
		}
		listView.setStackFromBottom(false);
		
		// 显示比较报告
		if (Global.score.getTotalScore() == 0)
		{
			// This wording takes only the device name, because there is no count or opponent to
			// report.
			hint = String.format(getResources().getString(R.string.nocompare), myDevice.device);
		}
		else if (count > 0)
		{
			// Example: winning 6 of 9 categories fills the pattern with the device name, 6 and the
			// opposing name.
			hint = String.format(res.getString(R.string.benchhigh), myDevice.device, count, name);
		}
		else
		{
			hint = String.format(res.getString(R.string.benchlow), myDevice.device, name);
		}
		aq.id(R.id.txtHint).text(hint);
		
		// Passing false restores the list and hides the panel; the mode and text arguments are
		// ignored in that case.
		showHint(false, HINT_MODE.ERROR, getResources().getString(R.string.loaderror));
	}
	
	/**
	 * With show true the list is hidden and the text is shown. LOADING shows the top panel and
	 * hides refresh, and ERROR does the reverse, so a failed load can be retried.
	 */
	private void showHint(boolean show, HINT_MODE mode, String text)
	{
		if (show)
		{
			aq.id(R.id.lvCompare).gone();
			aq.id(R.id.pnlInfo).visible();
			switch (mode)
			{
				case ERROR:
					aq.id(R.id.topPanel).invisible();
					aq.id(R.id.refresh).visible();
					break;
				case LOADING:
					aq.id(R.id.topPanel).visible();
					aq.id(R.id.refresh).gone();
				default:
					break;
			}
			
			aq.id(R.id.txtInfo).text(text);
		}
		else
		{
			aq.id(R.id.lvCompare).visible();
			aq.id(R.id.pnlInfo).gone();
		}
	}
	
	/**
	 * Maps only 1, 2, 4, 6 and 8 cores to labels. Any other count, such as 3, gives "", so the row
	 * shows the frequency alone.
	 */
	private String getCoreString(int core)
	{
		String result = "";
		switch (core)
		{
			case 1:
				result = res.getString(R.string.core1);
				break;
			case 2:
				result = res.getString(R.string.core2);
				break;
			case 4:
				result = res.getString(R.string.core4);
				break;
			case 6:
				result = res.getString(R.string.core6);
				break;
			case 8:
				result = res.getString(R.string.core8);
				break;
		}

		return result;
	}
	
	/**
	 * Reads the outer compareDataList directly, so its count and items always match what
	 * onReadCompare last built.
	 */
	private class CompareAdapter extends BaseAdapter
	{
		private Context context;
		
		public CompareAdapter(Context context)
		{
			this.context = context;
		}
		
		public int getCount()
		{
			return compareDataList.size();
		}
		
		public Object getItem(int position)
		{
			return compareDataList.get(position);
		}
		
		public long getItemId(int position)
		{
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent)
		{
			PKData data = compareDataList.get(position);
			View view = null;
			
			if (convertView == null)
			{
				// Inflated without a parent, so the layout params of the item root are not applied
				// from the list.
				view = LayoutInflater.from(context).inflate(R.layout.pkitem, null);
			}
			else
			{
				view = convertView;
			}
			
			AQuery aq = new AQuery(view);
			
			// Rows are recycled, so each branch sets the background, the device lines and the
			// compare image again. This stops a reused header view from keeping row styling, or
			// the reverse.
			if (data.isHeader)
			{
				aq.id(R.id.name).text(getResources().getString(R.string.item));
				aq.id(R.id.myscore).text(getResources().getString(R.string.myscore));
				aq.id(R.id.otherscore).text(getResources().getString(R.string.otherscore));
				aq.id(R.id.compareItem).background(R.drawable.market_item_group_bg);
				aq.id(R.id.mydevice).gone();
				aq.id(R.id.otherdevice).gone();
				aq.id(R.id.imgCompare).invisible();
			}
			else
			{
				aq.id(R.id.name).text(data.name);
				aq.id(R.id.myscore).text(Integer.toString(data.myScore));
				aq.id(R.id.otherscore).text(Integer.toString(data.otherScore));
				aq.id(R.id.compareItem).backgroundColor(res.getColor(android.R.color.white));
				if (TextUtils.isEmpty(data.myDevice))
				{
					aq.id(R.id.mydevice).gone();
				}
				else
				{
					aq.id(R.id.mydevice).text(data.myDevice).visible();
				}
				if (TextUtils.isEmpty(data.otherDevice))
				{
					aq.id(R.id.otherdevice).gone();
				}
				else
				{
					aq.id(R.id.otherdevice).text(data.otherDevice).visible();
				}
				
				// Each result picks its own drawable; UNKNOWN hides the image instead of leaving
				// an old one from a recycled view.
				switch (data.result)
				{
					case UNKNOWN:
						aq.id(R.id.imgCompare).invisible();
						break;
					case LARGER:
						aq.id(R.id.imgCompare).image(R.drawable.larger).visible();
						break;
					case SMALLER:
						aq.id(R.id.imgCompare).image(R.drawable.smaller).visible();
						break;
					case EQUAL:
						aq.id(R.id.imgCompare).image(R.drawable.equal).visible();
						break;
				}
			}
			
			return view;
		}
	}

	/**
	 * Returns the Bundle last passed to setData, or null if none was set.
	 */
	public Bundle getData()
	{
		return data;
	}
	
	/**
	 * Must be called before the fragment resumes, because onRefresh reads flag, mid, name and mode
	 * from this Bundle.
	 */
	public void setData(Bundle data)
	{
		this.data = data;
	}
	
}
