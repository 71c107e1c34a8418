/*
 * Shows one category of device information (network, battery or sensor) as a list with one header
 * row followed by one row per title/value pair. setType copies the chosen list from the
 * InformationFragment singleton into the shared infoData list and sets the header title. onResume
 * binds a new adapter over that same list, so rows filled by a setType call before the view exists
 * appear on the next resume. notifyDataChange re-copies only the battery list and redraws the
 * rows.
 */
package com.talrobex.benchmarkhd.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.entity.InfoData;

import java.util.ArrayList;
import java.util.List;

public class InfoDetailFragment extends Fragment
{
	/**
	 * Single shared instance handed out by newInstance, so type, title and infoData carry over
	 * from one use to the next.
	 */
	private static InfoDetailFragment instance = null;
	private Activity mainActivity;
	private String title;
	private DataAdapter infoAdapter;
	/**
	 * The adapter holds this same list by reference, so it is cleared and refilled in place rather
	 * than replaced; the adapter sees new rows after notifyDataSetChanged.
	 */
	private final List<Data> infoData = new ArrayList<Data>();
	private AQuery aq;
	private InfoDetailFragment.INFO_DETAIL_TYPE type;
	
	/**
	 * Creates the instance on the first call only; every later call returns that same object.
	 */
	public static InfoDetailFragment newInstance()
	{
		if(instance == null)
		{
			instance = new InfoDetailFragment();
		}
		return instance;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		
		mainActivity = activity;
	
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		View view = getView();
	
		// A new AQuery and adapter are built on every resume and bound to lvInfoDetail; the
		// adapter wraps infoData itself, so no rows are copied here.
		aq = new AQuery(view);
		infoAdapter = new DataAdapter(mainActivity, infoData);
		aq.id(R.id.lvInfoDetail).adapter(infoAdapter);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.fraginfodetail, container, false);
	}
	
	public INFO_DETAIL_TYPE getType()
	{
		return type;
	}
	
	public void setType(INFO_DETAIL_TYPE type)
	{
		this.type = type;
	
		List<InfoData> datas;
		
		switch(type)
		{
			case NETWORK:
				datas = InformationFragment.newInstance().networkList;
				setTitle("网络");
				break;
			case BATTERY:
				datas = InformationFragment.newInstance().batteryList;
				setTitle("电池");
				break;
			case SENSOR:
				datas = InformationFragment.newInstance().sensorList;
				setTitle("传感器");
				break;
			default:
				datas = InformationFragment.newInstance().networkList;
				setTitle("网络");
				break;
		}
		
		// Row 0 is the header with the current title and an empty value, then one DATA row per
		// InfoData in source order; for example, three network entries give four rows.
		infoData.clear();
		infoData.add(new Data(DATA_TYPE.HEADER, getTitle(), ""));
		for(int i = 0; i < datas.size(); i++)
		{
			InfoData infodata = datas.get(i);
			infoData.add(new Data(DATA_TYPE.DATA, infodata.getTitle(), infodata.getValue()));
		}
	
		// infoAdapter stays null until the first onResume, so before that only the list is filled
		// and the adapter built in onResume picks it up.
		if(infoAdapter != null)
		{
			infoAdapter.notifyDataSetChanged();
			// Toggling stack-from-bottom forces the list back to its top
			ListView listView = aq.id(R.id.lvInfoDetail).getListView();
			// If the list already stacks from the bottom, the final call alone performs the
			// toggle.
			if(!listView.isStackFromBottom())
			{
				listView.setStackFromBottom(true);
			}
			listView.setStackFromBottom(false);
		}
	
	}

	
	public String getTitle()
	{
		return title;
	}
	
	public void setTitle(String title)
	{
		this.title = title;
	}
	
	public void notifyDataChange()
	{
		if(infoAdapter != null)
		{
			// Only the battery view is rebuilt; for network or sensor the rows from the last
			// setType stay as they are, and nothing happens before the first onResume.
			if(getType() == INFO_DETAIL_TYPE.BATTERY)
			{
				infoData.clear();
				infoData.add(new Data(DATA_TYPE.HEADER, getTitle(), ""));
				List<InfoData> datas = InformationFragment.newInstance().batteryList;
				for(int i = 0; i < datas.size(); i++)
				{
					InfoData infodata = datas.get(i);
					infoData.add(new Data(DATA_TYPE.DATA, infodata.getTitle(), infodata.getValue()));
				}
				infoAdapter.notifyDataSetChanged();
			}
		}

	}
	
	private class DataAdapter extends BaseAdapter
	{
		private final LayoutInflater inflater;
		private final List<Data> datalist;
		
		public DataAdapter(Context ctx, List<Data> datalist)
		{
			this.inflater = LayoutInflater.from(ctx);
			this.datalist = datalist;
		}
		
		public int getCount()
		{
			return datalist.size();
		}
		
		public Object getItem(int position)
		{
			return datalist.get(position);
		}
		
		public long getItemId(int position)
		{
			// Row ids are just positions, because rows are rebuilt wholesale and have no stable
			// key.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		public View getView(int position, View convertView, ViewGroup parent)
		{
			InformationViewHolder holder;
			// Recycled rows keep their holder in the view tag, so findViewById runs once per
			// inflated row.
			if(convertView == null)
			{
				holder = new InformationViewHolder();
				convertView = inflater.inflate(R.layout.infoitem, null);
				holder.root = (LinearLayout)convertView.findViewById(R.id.infoItemRoot);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.data = (LinearLayout)convertView.findViewById(R.id.data);
				holder.property = (TextView)convertView.findViewById(R.id.property);
				holder.value = (TextView)convertView.findViewById(R.id.value);
				convertView.setTag(holder);
			}
			else
			{
				holder = (InformationViewHolder)convertView.getTag();
			}
			
			Data data = datalist.get(position);
			switch(data.type)
			{
				case HEADER:
					holder.root.setBackgroundResource(R.drawable.market_item_group_bg);
					
					holder.title.setVisibility(View.VISIBLE);
					// The header shows the fragment's current title, not the row's stored
					// property; both match right after a rebuild.
					holder.title.setText(getTitle());
					
					holder.data.setVisibility(View.GONE);
					break;
				case DATA:
					// Each branch sets background and visibility explicitly, because a recycled
					// view may last have been used for the other row type.
					holder.root.setBackgroundResource(android.R.color.white);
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
	 * One list row: for HEADER the property is the title and the value is empty.
	 */
	private class Data
	{
		private final DATA_TYPE type;
		private final String property;
		private final String value;
		
		public Data(DATA_TYPE type, String property, String value)
		{
			this.type = type;
			this.property = property;
			this.value = value;
		}
	}
	
	private enum DATA_TYPE
	{
		HEADER,
		DATA
	}
	
	public class InformationViewHolder
	{
		public LinearLayout root;
		public TextView title;
		public LinearLayout data;
		public TextView property;
		public TextView value;
	}
	
	public class ViewHolder
	{ 
	    public TextView property; 
	    public TextView value; 
	}
	
	public enum INFO_DETAIL_TYPE
	{
		NETWORK,
		BATTERY,
		SENSOR
	}
}
