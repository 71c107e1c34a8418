/*
 * Shows one device's details: its name, reference price and image, and a grouped list of
 * parameters fetched as JSON for the id given through setData. Each onResume binds the views,
 * wires the image, purchase and refresh clicks, and calls getParameters. getParameters hides the
 * list behind a loading hint and issues a cached AQuery request. Its callback, onReadParameters,
 * flattens the response into parameterData, the list shared with DataAdapter, as each group's
 * header row followed by its property rows. It then swaps the hint for the list, or shows an error
 * hint with a refresh button.
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.talrobex.benchmarkhd.PhoneWebViewActivity;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailFragment extends Fragment {
	private Activity mainActivity;
	/**
	 * Backing list read directly by DataAdapter; it changes only in onReadParameters, and every
	 * change there is followed by notifyDataSetChanged.
	 */
	private final List<Data> parameterData = new ArrayList<Data>();
	private DataAdapter parameterAdapter;
	private Bundle data;
	private AQuery aq;
	private static ProductDetailFragment instance = null;
	/**
	 * Appended to url to form the request; it stays empty until setData supplies the bundle's
	 * "id", so setData has to run before the fragment resumes.
	 */
	private String phoneID = "";
	private String url = "http://rank.example/rank/index.php?action=gettuijianData&id=";
	private TextView txtDevice;
	private TextView txtPrice;
	/**
	 * Expiry handed to AQuery in milliseconds: 86,400,000 ms is 24 hours, so a repeat request for
	 * the same id within a day can be answered from cache.
	 */
	private static final int CACHE_TIME = 86400000;
	private String purchaceURL = "";
	private String imageURL = "";
	private String phoneTitle;

	private static enum HINT_MODE {
		INFORMATION, WARNING, ERROR, LOADING
	}

	private static enum DATA_TYPE {
		HEADER, DATA
	}

	/**
	 * Returns the one shared instance, creating it on the first call, so data set on it through
	 * setData is seen by every caller until onDestroy resets it.
	 */
	public static ProductDetailFragment newInstance() {
		if (instance == null)
			instance = new ProductDetailFragment();

		return instance;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = activity;
		// The adapter wraps the same parameterData list object, so rows added later appear once it
		// is notified.
		parameterAdapter = new DataAdapter(mainActivity, parameterData);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A destroyed fragment keeps its activity: the next newInstance makes a fresh one.
		instance = null;
	}

	@Override
	public void onResume() {
		super.onResume();

		View view = getView();

		// Everything below runs again on every resume, including the network fetch at the end.
		aq = new AQuery(view);

		ListView lv = (ListView) view.findViewById(R.id.lvParameters);
		lv.setAdapter(parameterAdapter);

		TextView txt = (TextView) view.findViewById(R.id.txtTitle);
		if (txt != null)
			txt.setText(getString(R.string.title_activity_phone_detail));

		txtDevice = (TextView) view.findViewById(R.id.txtDevice);
		txtPrice = (TextView) view.findViewById(R.id.txtPrice);

		// AQuery finds these handlers by method name, so onShowImage, onPurchace and onRefresh
		// must stay public with a single View parameter, or the clicks no longer reach them.
		aq.id(R.id.imgDevice).clicked(this, "onShowImage");
		aq.id(R.id.btnPurchace).clicked(this, "onPurchace");
		aq.id(R.id.refresh).clicked(this, "onRefresh");

		// getActionBar exists only from Honeycomb on, hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mainActivity.getActionBar().show();
		}

		getParameters();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragproductdetail, container,
				false);
	}

	private void getParameters() {

		aq.id(R.id.pnlTitle).gone();
		aq.id(R.id.splitter).gone();
		aq.id(R.id.lvParameters).gone();
		showHint(true, HINT_MODE.LOADING, getString(R.string.loading));

		// With phoneID "42", the request ends in "&id=42".
		String fullurl = url + phoneID;

		aq.ajax(fullurl, JSONObject.class, CACHE_TIME,
				new AjaxCallback<JSONObject>() {

					@Override
					public void callback(String url, JSONObject json,
							AjaxStatus status) {
						onReadParameters(json);
					}
				});
	}

	/**
	 * Expects an object whose "data" holds ImageURL, price, name, url and note, where note is a
	 * string that itself contains JSON with a "data" array of groups, each with a "name" and a
	 * "value" array of name/value pairs.
	 */
	public void onReadParameters(JSONObject json) {
		aq.id(R.id.btnFunction).enabled(true);

		// With null json the request failed, and the catch below shows the error hint.
		if (json != null) {
			showHint(false, HINT_MODE.INFORMATION, "");
		}

		try {
			JSONObject jsonData = json.getJSONObject("data");
			if (jsonData != null) {
				// Clearing happens only after the "data" object was found, so a response that
				// fails earlier leaves the previous rows in place; a failure later in the loop
				// leaves the rows parsed so far.
				parameterData.clear();

				imageURL = jsonData.getString("ImageURL");

				String price = jsonData.getString("price");
				String name = jsonData.getString("name");
				purchaceURL = jsonData.getString("url");

				phoneTitle = name;
				String noteInfo = jsonData.getString("note");

				// The note arrives as text, so it is parsed as a second JSON document.
				JSONObject photeDetailJSON = new JSONObject(noteInfo);

				JSONArray photeDetailArray = photeDetailJSON
						.getJSONArray("data");

				txtDevice.setText(name);
				txtPrice.setText(new StringBuilder(
						getString(R.string.market_reference_price)).append(
						price).toString());

				aq.id(R.id.imgDevice).image(imageURL);

				// For a group
				// {"name":"Screen","value":[{"name":"Size","value":"5"},{"name":"Type","value":"LCD"}]},
				// this adds three rows: a HEADER "Screen", then DATA Size/5 and DATA Type/LCD.
				for (int i = 0; i < photeDetailArray.length(); i++) {
					JSONObject phoneParamItem = photeDetailArray
							.getJSONObject(i);

					String phoneClassName = phoneParamItem.getString("name");
					parameterData.add(new Data(DATA_TYPE.HEADER, phoneClassName,
							""));

					JSONArray jsonDetailList = phoneParamItem
							.getJSONArray("value");
					for (int j = 0; j < jsonDetailList.length(); j++) {
						JSONObject phoneParamDetailItem = jsonDetailList
								.getJSONObject(j);
						String phoneParamsItemName = phoneParamDetailItem
								.getString("name");
						String phoneParamsItemValue = phoneParamDetailItem
								.getString("value");

						parameterData.add(new Data(DATA_TYPE.DATA,
								phoneParamsItemName, phoneParamsItemValue));
					}
				}
				parameterAdapter.notifyDataSetChanged();

				ListView list = aq.id(R.id.lvParameters).getListView();

				// Toggle stack-from-bottom to reset the list position
				if (!list.isStackFromBottom())
					list.setStackFromBottom(true);

				list.setStackFromBottom(false);
			}
		} catch (Exception e) {
			// A failed request or a response lacking a field: the list learns of what was cleared, and
			// the error hint offers a refresh.
			parameterAdapter.notifyDataSetChanged();
			showHint(true, HINT_MODE.ERROR, getString(R.string.loaderror));
		}
	}

	/**
	 * Before any successful load, purchaceURL is "" and phoneTitle is null, and those are what is
	 * passed on.
	 */
	public void onPurchace(View v) {
		Intent intent = new Intent(mainActivity, PhoneWebViewActivity.class);
		intent.putExtra("url", purchaceURL);
		intent.putExtra("title", phoneTitle);
		startActivity(intent);
	}

	public void onShowImage(View v) {
		// Passes the image address and the device name, under the extra keys "imgurl" and "modal",
		// to the image viewer.
		Intent intent = new Intent(mainActivity, DeviceImageActivity.class);
		intent.putExtra("imgurl", imageURL);
		intent.putExtra("modal", phoneTitle);

		startActivity(intent);
	}

	public void onRefresh(View v) {
		// Without a network, only a toast is shown and the current hint or list stays as it is.
		if (!Util.isNetworkReady(mainActivity)) {
			Toast.makeText(mainActivity,
					getResources().getString(R.string.nonetwork2),
					Toast.LENGTH_SHORT).show();
		} else {
			getParameters();
		}
	}

	/**
	 * With show true, the title, splitter and list are hidden and pnlInfo shows the hint text in
	 * the given mode; with show false, the list side returns and pnlInfo is hidden, and mode and
	 * hint are ignored.
	 */
	private void showHint(boolean show, HINT_MODE mode, String hint) {
		if (show) {
			aq.id(R.id.pnlTitle).gone();
			aq.id(R.id.splitter).gone();
			aq.id(R.id.lvParameters).gone();

			aq.id(R.id.pnlInfo).visible();

			switch (mode) {
			case INFORMATION:
				aq.id(R.id.topPanel).visible();
				aq.id(R.id.refresh).gone();
				aq.id(R.id.loadProgress).gone();
				break;
			case ERROR:
				// invisible rather than gone, so the top panel keeps its space in the layout while
				// the refresh button shows.
				aq.id(R.id.topPanel).invisible();
				aq.id(R.id.refresh).visible();
				break;
			case LOADING:
				aq.id(R.id.topPanel).visible();
				aq.id(R.id.refresh).gone();
				break;
			// WARNING only changes the text, leaving the panels as the previous mode set them.
			case WARNING:
				break;
			default:
				break;
			}
			aq.id(R.id.txtInfo).text(hint);
		} else {
			aq.id(R.id.pnlTitle).visible();
			aq.id(R.id.splitter).visible();
			aq.id(R.id.lvParameters).visible();

			aq.id(R.id.pnlInfo).gone();
		}
	}

	public Bundle getData() {
		return data;
	}

	public void setData(Bundle data) {
		this.data = data;

		phoneID = data.getString("id");
	}

	/**
	 * One list row: HEADER rows carry the group name in property and an empty value, while DATA
	 * rows carry a parameter name and its value.
	 */
	private class Data {
		private final String property;
		private final String value;
		private final DATA_TYPE type;

		public Data(DATA_TYPE type, String property, String value) {
			this.type = type;
			this.property = property;
			this.value = value;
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			InformationViewHolder holder;
			// Each newly inflated row keeps its looked-up child views in a tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				holder = new InformationViewHolder();

				convertView = inflater
						.inflate(R.layout.marketdetailitem, null);
				holder.title = (LinearLayout) convertView
						.findViewById(R.id.title);
				holder.group = (TextView) convertView.findViewById(R.id.group);
				holder.data = (LinearLayout) convertView.findViewById(R.id.data);
				holder.property = (TextView) convertView
						.findViewById(R.id.property);
				holder.value = (TextView) convertView.findViewById(R.id.value);

				convertView.setTag(holder);
			} else {
				holder = (InformationViewHolder) convertView.getTag();
			}

			Data data = datalist.get(position);
			// Each case sets both the title and data visibility, because a recycled row may last
			// have shown the other type.
			switch (data.type) {
			case HEADER:
				holder.title.setBackgroundResource(R.drawable.market_item_group_bg);
				holder.title.setVisibility(View.VISIBLE);
				holder.group.setText(data.property);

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

	public class ViewHolder {
		public TextView property;
		public TextView value;
	}

	public class InformationViewHolder {
		public LinearLayout title;
		public TextView group;
		public LinearLayout data;

		public TextView property;
		public TextView value;
	}
}
