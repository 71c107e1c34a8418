/*
 * Left-hand menu of three tabs (benchmark, rank, information) that swaps the matching fragment
 * into R.id.detailPanel. onAttach casts the host activity to onTabChangedListener and builds the
 * adapter, onCreate fills the three-item data list, and onViewCreated attaches the adapter to the
 * list. showTab does nothing while Global.inBenching is true; otherwise it checks the row,
 * replaces the detail fragment, sets the refresh and share items in Global.menu, reports rank or
 * info through app.sendStatic, and records currentTab so the adapter draws that tab's icon as
 * "on".
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.talrobex.benchmarkhd.ApplicationEx;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.utils.Global;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMenuFragment extends ListFragment {

	/**
	 * Host activity that is told the clicked position; assigned in onAttach.
	 */
	onTabChangedListener mListener;
	
	private ListAdapter listAdapter;
	private ListView listView;
	private List<Map<String,Object>> data;
	
	/**
	 * These values double as list positions, matching the order fillData adds items and the cases
	 * in getView.
	 */
	public static final int TAB_BENCHMARK = 0;
	public static final int TAB_RANK = 1;
	public static final int TAB_INFORMATION = 2;
	
	private ApplicationEx app;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fillData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	//获取listlist视图
        return inflater.inflate(R.layout.fragmainmenu, container, false);
    }
    
    
    
    /**
     * Starts at 0, so the first resume shows the benchmark tab; kept in the instance, so later
     * resumes return to the last tab shown.
     */
    private int currentTab = 0;
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = getListView();
        // Single choice lets setItemChecked mark one row; the transparent selector hides the
        // default highlight, leaving the on/off icons to show the selection.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
        listView.setAdapter(listAdapter); 
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement onTabChangedListener, the cast throws before the
        // adapter and app are assigned, and the empty catch leaves all three fields null.
        try {
            mListener = (onTabChangedListener) activity;
            listAdapter = new ListAdapter(activity);
            app = (ApplicationEx) activity.getApplication();
            
            
        } catch (ClassCastException e) {
        }
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Reinstalls the last shown tab's fragment each time this fragment resumes; the tab already
        // shown adds no back stack entry.
        showTab(currentTab);
    }
    

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        //标题栏变更
        if(!Global.inBenching)
            mListener.onTabChanged(position);
        // The listener call and showTab both skip their work while Global.inBenching is true, so a
        // click during a benchmark does not switch tabs.
        showTab(position);
    }

    /*
     * 左侧主菜单选项切换
     */
    public void showTab(int position) {
    	// The whole switch, including checking the row and redrawing icons, is skipped while
    	// benching.
    	if(!Global.inBenching){
	        getListView().setItemChecked(position, true);
	        getListView().setDivider(new ColorDrawable(Color.TRANSPARENT));
	
	        FragmentManager fm = getFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	        switch (position) {
	            case TAB_BENCHMARK: {	//评分页
		            // Each tab fragment comes from its own newInstance and is tagged so it can be
		            // looked up by tag later.
		            ft.replace(R.id.detailPanel, TabBenchFragment.newInstance(), "tabbenchmark");
		            // Global.menu is null until the options menu exists; in that case the menu
		            // items are left unchanged here.
		            if(Global.menu != null){
		            	Global.menu.findItem(R.id.menuRefresh).setVisible(false);
		            	Global.menu.findItem(R.id.menuShare).setVisible(true);
		            }
		            break;
	            }
	            case TAB_RANK: {	//排行页
		            ft.replace(R.id.detailPanel, TabRankFragment.newInstance(), "tabrank");
		            if(Global.menu != null){
		            	Global.menu.findItem(R.id.menuRefresh).setVisible(true);
		            	Global.menu.findItem(R.id.menuShare).setVisible(false);
		            }
		            // Only the rank and information tabs call sendStatic; the benchmark tab sends
		            // nothing.
		            app.sendStatic("rank");
		            break;
	            }
	            case TAB_INFORMATION: {	//信息页
		            ft.replace(R.id.detailPanel, TabInformationFragment.newInstance(), "tabinformation");
		            if(Global.menu != null){
		            	Global.menu.findItem(R.id.menuRefresh).setVisible(false);
		            	Global.menu.findItem(R.id.menuShare).setVisible(false);
		            }
		            app.sendStatic("info");
		            break;
	            }
	            // An unknown position replaces nothing but still commits and becomes currentTab,
	            // so every icon is drawn "off"; for example, position 5 leaves rows 0 to 2 all
	            // off.
	            default:
	                break;
	        }
	
	        // Only a switch to another tab adds a back stack entry.
	        if(position != currentTab)
	        	ft.addToBackStack(null);
	        // currentTab is updated only after the back stack check, because that check compares
	        // against the previously shown tab.
	        ft.commit();
	        currentTab = position;
	        // Redraws the rows so getView switches the icons to match the new currentTab.
	        listAdapter.notifyDataSetChanged();
    	}
    }

    public interface onTabChangedListener {
        public void onTabChanged(int position);
    }
    
    public class ListAdapter extends BaseAdapter{
    	
    	private LayoutInflater mInflater;

    	public ListAdapter(Context context){
    	 mInflater = LayoutInflater.from(context);
    	}

    	@Override 
    	public int getCount() {
    		// data is filled in onCreate, so this is three once the fragment has been created.
    		return data.size();
    	}

    	@Override 
    	public Object getItem(int position) {
    		return data.get(position);
    	}

    	@Override 
    	public long getItemId(int position) {
    		return position;
    	}

    	@Override 
    	public View getView(int position, View convertView, ViewGroup parent) {
    		ViewHolder holder = null; 
    		if (convertView == null) { 
    			holder=new ViewHolder();  
    			convertView = mInflater.inflate(R.layout.menulist, null); 
    			holder.icon = (ImageView)convertView.findViewById(R.id.image); 
    			convertView.setTag(holder); 
    		}else { 
    			holder = (ViewHolder)convertView.getTag(); 
    		}
    		// The icon comes from position and currentTab: with currentTab 1, row 1 shows rank_on
    		// while rows 0 and 2 show bench_off and information_off.
    		switch (position) {
				case TAB_BENCHMARK:
					if(currentTab == position){
						holder.icon.setImageResource(R.drawable.bench_on);
					}else{
						holder.icon.setImageResource(R.drawable.bench_off);
					}
					break;
				case TAB_RANK:
					if(currentTab == position){
						holder.icon.setImageResource(R.drawable.rank_on);
					}else{
						holder.icon.setImageResource(R.drawable.rank_off);
					}
					break;
				case TAB_INFORMATION:
					if(currentTab == position){
						holder.icon.setImageResource(R.drawable.information_on);
					}else{
						holder.icon.setImageResource(R.drawable.information_off);
					}
					break;
				default:
					break;
			}
    		return convertView;
    	}

    }
    
    /**
     * Caches the row's icon view in the view tag so recycled rows skip findViewById.
     */
    public final class ViewHolder{ 
    	public ImageView icon;
    }
    
    /**
     * Builds three maps with "img" and "title" keys, in the order benchmark, rank, information to
     * match the tab constants.
     */
    private void fillData()
    {
    	data = new ArrayList<Map<String,Object>>();
    	Map<String,Object> items = new HashMap<String,Object>();
    	items.put("img", R.drawable.tab_benchmark);
    	items.put("title", "评分");
    	data.add(items);
    	
    	Map<String,Object> items1 = new HashMap<String,Object>();
    	items1.put("img", R.drawable.tab_rank);
    	items1.put("title", "排行");    	
    	data.add(items1);
    	
    	Map<String,Object> items2 = new HashMap<String,Object>();
    	items2.put("img", R.drawable.tab_information);
    	items2.put("title", "信息");    	
    	data.add(items2);
    }
}
