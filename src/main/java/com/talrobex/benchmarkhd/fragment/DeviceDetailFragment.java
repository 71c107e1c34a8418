/*
 * Shows the hardware parameters of one device model. The bundle from setData supplies vendor,
 * model and OS version; onRefresh copies them into fields, and getParameters posts an encoded
 * query through AQuery. onReadParameters then fills the shared parameterData list that DataAdapter
 * renders. showHint switches the screen between the content panels and an information panel for
 * loading, empty and error states. Views are bound by AQuery in onResume, which then loads in
 * CACHE mode; the refresh button, device image and response handler are wired to public methods by
 * name.
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.talrobex.benchmarkhd.DeviceImageActivity;
import com.talrobex.benchmarkhd.PhoneHWInfoParser;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Util;
import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HttpHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceDetailFragment extends Fragment {
	public enum LOAD_MODE {
		DIRECT, // 直接查询新数据
		CACHE
	// 如果是一天内的数据则直接从缓存获取
	};

	private enum HINT_MODE {
		INFORMATION, // 不需要隐藏控制台，显示一个提示性的信息
		WARNING, // 不需要隐藏控制台，显示一个警示信息
		ERROR, // 需要隐藏控制台，显示一个错误信息
		LOADING // 不需要隐藏控制台，显示正在读取的提示
	};

	private enum DATA_TYPE {
		HEADER, // 主题
		DATA // 数据
	};

	public class InformationViewHolder {
		public TextView title;
		public LinearLayout data;
		public TextView property;
		public TextView value;
	}

	public class ViewHolder {
		public TextView property;
		public TextView value;
	}

	/**
	 * Immutable row for the list: a HEADER row shows only property as a title, while a DATA row
	 * shows property and value side by side in DataAdapter.getView.
	 */
	private class Data {
		private final DATA_TYPE type;
		private final String property;
		private final String value;

		public Data(DATA_TYPE type, String property, String value) {
			this.type = type;
			this.property = property;
			this.value = value;
		}
	}

	private Activity mainActivity;
	/**
	 * Shared by newInstance, so repeated calls return the same fragment until onDestroy resets it
	 * to null.
	 */
	private static DeviceDetailFragment instance = null;
	private LOAD_MODE loadMode; // 加载模式
	private String vendor;
	private String modal;
	private String AndroidVer = "";
	/**
	 * Owned by the fragment and passed by reference to DataAdapter, so rows changed here appear
	 * once notifyDataSetChanged is called.
	 */
	private final List<Data> parameterData = new ArrayList<Data>();
	private DataAdapter parameterAdapter;
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000, well within int range; passed to
	 * AQuery as the cache expiry in CACHE mode.
	 */
	private static final int CACHE_TIME = 24 * 60 * 60 * 1000; // 缓存数据的时间

	private AQuery aq;
	private String imgUrl = "";
	private String title = "";
	private Bundle data;

	/**
	 * The caller must still call setData on the returned fragment before it resumes, because
	 * onRefresh reads the bundle with no null check.
	 */
	public static DeviceDetailFragment newInstance() {
		if (instance == null) {
			instance = new DeviceDetailFragment();
		}
		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		mainActivity = activity;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 销毁后不再复用，以免留住旧的 Activity
		instance = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new AQuery and adapter are built on every resume and bound to the view from
		// onCreateView; the adapter keeps the same parameterData, so rows from an earlier load
		// reappear at once.
		aq = new AQuery(getView());

		parameterAdapter = new DataAdapter(mainActivity, parameterData);
		aq.id(R.id.lvParameters).adapter(parameterAdapter);

		aq.id(R.id.txtTitle).text(getResources().getString(R.string.parameters));

		// 点响应在设备图片上
		aq.id(R.id.imgDevice).clicked(this, "onShowImage");

		// AQuery finds these handlers by name, so onShowImage(View) and onRefresh(View) must stay
		// public with exactly these signatures.
		aq.id(R.id.refresh).clicked(this, "onRefresh");

		// Resume loads in CACHE mode, which skips the network check in onRefresh so that a cached
		// answer up to a day old can still be shown offline.
		onRefresh(null, LOAD_MODE.CACHE);
	}

	/**
	 * 装载页面
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragdetail, container, false);

		// 增加页首
		View header = inflater.inflate(R.layout.device_detail_header, null);
		// The header is added here, before onResume sets the adapter, which ListView on older
		// platform versions requires.
		ListView list = (ListView) layout.findViewById(R.id.lvParameters);
		list.addHeaderView(header);

		return layout;
	}

	/**
	 * 查询机型的配置
	 * 
	 */
	private void getParameters() {
		// 隐藏标题栏
		aq.id(R.id.pnlTitle).gone();
		aq.id(R.id.splitter).gone();

		// 设置是否使用缓存
		int cachemode = 0;
		// DIRECT passes -1 to expire instead of the one-day window, so the two modes differ only
		// in how AQuery treats its file and memory cache.
		switch (loadMode) {
		case DIRECT:
			cachemode = -1;
			break;

		case CACHE:
			cachemode = CACHE_TIME;
			break;
		}

		// 显示查询状态提示
		showHint(true, HINT_MODE.LOADING,
				getResources().getString(R.string.loading));

		JSONObject params = new JSONObject();

		try {
			// 品牌和型号 需要Base64编码
			params.put("brand", Base64.encode(vendor.getBytes()));
			// vendor and modal come from the bundle via onRefresh; getBytes uses the platform
			// default charset.
			params.put("model", Base64.encode(modal.getBytes()));

			String content = params.toString();
			// The same encoded bytes serve both as the POST body and as the input for
			// HttpHelper.getToken, so the token in the query string is derived from the exact body
			// sent.
			byte[] encryedContent = Base64.encodeByDES(content.getBytes());

			String token = HttpHelper.getToken(encryedContent);

			String url = "http://devices.example/rank/index.php?action=getbrandModelData&token="
					+ token;
			HttpEntity entity = new ByteArrayEntity(encryedContent);
			Map<String, Object> params2 = new HashMap<String, Object>();
			// The %entity key makes AQuery send this entity as the raw request body instead of as
			// form fields.
			params2.put("%entity", entity);

			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.header("Content-Type",
					"application/x-www-form-urlencoded; charset=UTF-8");

			// onReadParameters is found by name through a weak reference to this fragment, so it
			// must stay public with the (String, JSONObject, AjaxStatus) signature.
			cb.url(url).params(params2).type(JSONObject.class)
					.weakHandler(this, "onReadParameters").fileCache(true)
					.memCache(true).expire(cachemode);

			aq.ajax(cb);
		} catch (JSONException e) {
		}
	}

	/**
	 * 读取机型配置信息
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void onReadParameters(String url, JSONObject json, AjaxStatus status) {
		aq.id(R.id.btnFunction).enabled(true);

		// A null json means the request or its parsing failed; that leads to the ERROR hint, whose
		// refresh icon lets the user retry.
		if (json != null) {
			// 隐藏查询提示
			showHint(false, HINT_MODE.INFORMATION, "");

			try {
				JSONObject phoneInfo = json.optJSONObject("data");

				if (phoneInfo != null) {
					PhoneHWInfoParser phoneParser = new PhoneHWInfoParser(
							mainActivity, phoneInfo);

					// 标题
					title = phoneParser.getPhoneModel();
					imgUrl = phoneParser.getPhoneImage();
					String price = phoneParser.getPhonePrice();

					String parameterInfo = "";
					// An empty model name counts as no detail: the information hint is shown and
					// parameterData is left untouched.
					if (!title.equals("")) {
						aq.id(R.id.pnlTitle).visible();
						aq.id(R.id.splitter).visible();

						aq.id(R.id.txtDevice).text(title);
						aq.id(R.id.txtPrice).text(
								String.format(
										getResources().getString(R.string.price),
										price));
						aq.id(R.id.imgDevice).image(imgUrl, true, true);

						// 缺少 data 数组时抛出 JSONException
						phoneInfo.getJSONArray("data");

						// Clearing happens only after the data array check passes, so a failed
						// load leaves the previous rows in the hidden list.
						parameterData.clear();
						parameterInfo = phoneParser.getCPUInfo();

						// Rows are added in a fixed order, and any field the parser returns empty
						// is skipped, so the list may have fewer rows than there are fields.
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_cpu),
									parameterInfo));
						}

						parameterInfo = phoneParser.getMemorySize();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_memory),
									parameterInfo));
						}

						parameterInfo = phoneParser.getScreenSize();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_screen),
									parameterInfo));
						}

						parameterInfo = phoneParser.getBatteryInfo();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_battery_size),
									parameterInfo));
						}

						parameterInfo = phoneParser.getSDCardSize();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_sdcard_size),
									parameterInfo));
						}
						parameterInfo = phoneParser.getCameraInfo();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_camera),
									parameterInfo));
						}

						// The system row comes from the bundle's os value, not from the server;
						// for example "4.4" becomes "Android 4.4".
						if (!TextUtils.isEmpty(this.AndroidVer)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_system), "Android " + this.AndroidVer));
						}

						parameterInfo = phoneParser.getPhoneSupportNetworkType();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_network),
									parameterInfo));
						}
						
						parameterInfo = phoneParser.getPhoneWeight();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_weight),
									parameterInfo));
						}
						
						parameterInfo = phoneParser.getPhonePublishDate();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_publishdate),
									parameterInfo));
						}
						
						parameterInfo = phoneParser.getPhoneFeature();
						if (!TextUtils.isEmpty(parameterInfo)) {
							parameterData.add(new Data(DATA_TYPE.DATA,
									getString(R.string.hwinfo_feature),
									parameterInfo));
						}
						
						parameterAdapter.notifyDataSetChanged();

						// 切换一次堆叠方向以刷新列表位置
						final ListView listView = aq.id(R.id.lvParameters)
								.getListView();
						if (listView.isStackFromBottom() == false) {
							listView.setStackFromBottom(true);
						}
						// Whatever the starting value, the list always ends with stack-from-bottom
						// set to false.
						listView.setStackFromBottom(false);
					} else {
						showHint(
								true,
								HINT_MODE.INFORMATION,
								getResources()
										.getString(R.string.nodetail));
					}
				} else {
					showHint(true, HINT_MODE.INFORMATION, getResources()
							.getString(R.string.nodetail));
				}
			} catch (JSONException e) {
				// The getJSONArray check above also lands here, after title, price and image are
				// already set; showHint then hides that title panel again.
				e.printStackTrace();
				showHint(true, HINT_MODE.ERROR,
						getResources().getString(R.string.loaderror));
			}
		} else {
			showHint(true, HINT_MODE.ERROR,
					getResources().getString(R.string.loaderror));
		}
	}

	public void onShowImage(View view) {
		Intent intent = new Intent(mainActivity, DeviceImageActivity.class);
		intent.putExtra("imgurl", imgUrl);
		intent.putExtra("modal", title);

		startActivity(intent);
	}

	/**
	 * Click handler for the refresh icon; a refresh started by the user always asks for fresh
	 * data.
	 */
	public void onRefresh(View view) {
		onRefresh(view, LOAD_MODE.DIRECT);
	}

	/**
	 * 刷新信息
	 * 
	 * @param view
	 * @param mode
	 */
	public void onRefresh(View view, LOAD_MODE mode) {
		// Only DIRECT needs a network; without one a toast is shown, and the fields and list stay
		// as they are.
		if (mode == LOAD_MODE.DIRECT && !Util.isNetworkReady(mainActivity)) {
			Toast.makeText(mainActivity,
					getResources().getString(R.string.nonetwork2),
					Toast.LENGTH_SHORT).show();
		} else {
			loadMode = mode;

			// The bundle is read again on every refresh, so a new setData takes effect on the next
			// call.
			vendor = getData().getString("vendor");
			modal = getData().getString("modal");
			AndroidVer = getData().getString("os");

			getParameters();
		}
	}

	/**
	 * true hides the title, splitter and list and shows pnlInfo with text; false restores them and
	 * ignores mode and text.
	 */
	private void showHint(boolean visiable, HINT_MODE mode, String text) {
		if (visiable) {
			aq.id(R.id.pnlTitle).gone();
			aq.id(R.id.splitter).gone();
			aq.id(R.id.lvParameters).gone();

			aq.id(R.id.pnlInfo).visible();

			// WARNING has no case here, so it only shows the panel and the text. Only INFORMATION
			// hides loadProgress; the other modes leave it as it was.
			switch (mode) {
			case INFORMATION:
				// 显示信息
				aq.id(R.id.topPanel).visible();

				// 隐藏刷新图标，进度条等
				aq.id(R.id.refresh).gone();
				aq.id(R.id.loadProgress).gone();
				break;

			// ERROR hides topPanel with invisible, which keeps its space, and shows the refresh
			// icon so the user can retry through onRefresh(View).
			case ERROR:
				// 显示错误
				aq.id(R.id.topPanel).invisible();

				// 显示刷新图标
				aq.id(R.id.refresh).visible();
				break;

			case LOADING:
				// 显示正在读取
				aq.id(R.id.topPanel).visible();

				// 隐藏刷新图标
				aq.id(R.id.refresh).gone();
				break;
			}

			aq.id(R.id.txtInfo).text(text);
		} else {
			aq.id(R.id.pnlTitle).visible();
			aq.id(R.id.splitter).visible();
			aq.id(R.id.lvParameters).visible();

			aq.id(R.id.pnlInfo).gone();
		}
	}

	private class DataAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<Data> datalist;

		public DataAdapter(Context ctx, List<Data> datalist) {
			inflater = LayoutInflater.from(ctx);
			this.datalist = datalist;
		}

		@Override
		public int getCount() {
			return datalist.size();
		}

		@Override
		public Object getItem(int position) {
			return datalist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InformationViewHolder holder;

			// Recycled views carry their InformationViewHolder in the tag, so findViewById runs
			// only when a row is first inflated.
			if (convertView == null) {
				holder = new InformationViewHolder();
				convertView = inflater.inflate(R.layout.paramitem, null);

				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.data = (LinearLayout) convertView.findViewById(R.id.data);
				holder.property = (TextView) convertView
						.findViewById(R.id.property);
				holder.value = (TextView) convertView.findViewById(R.id.value);

				convertView.setTag(holder);
			} else {
				holder = (InformationViewHolder) convertView.getTag();
			}

			Data data = datalist.get(position);
			// Both parts of the row are set on each bind, because a recycled view may have last
			// been used for the other row type.
			switch (data.type) {
			case HEADER:
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(data.property);

				holder.data.setVisibility(View.GONE);
				break;

			case DATA:
				holder.title.setVisibility(View.GONE);

				holder.data.setVisibility(View.VISIBLE);
				holder.property.setText(data.property);
				holder.value.setText(data.value);
				break;
			}

			return convertView;
		}
	}

	/**
	 * Bundle supplied by setData, holding the vendor, modal and os keys; it is null until set.
	 */
	public Bundle getData() {
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;
	}
}
