/*
 * Shows a three-page pager: a hardware summary of the device, then recommended phones and
 * recommended pads fetched as JSON. onResume starts three worker threads that post messages to the
 * Handler made in onCreate. The hardware thread builds PhoneHWInfo and fills baseParamList,
 * networkList, sensorList and the feature flags; its done message hides the loading hint,
 * refreshes the list and uploads one encrypted hardware report. The market messages call
 * getParameters only while the matching list is empty, and onReadParameters refills that list and
 * notifies its adapter. An indicator image under the radio group slides between tab offsets in
 * tabLeft, computed after layout, and header and product rows open detail fragments in
 * R.id.informationdetail.
 */
package com.talrobex.benchmarkhd.fragment;

import static android.hardware.Sensor.TYPE_ACCELEROMETER;
import static android.hardware.Sensor.TYPE_AMBIENT_TEMPERATURE;
import static android.hardware.Sensor.TYPE_GRAVITY;
import static android.hardware.Sensor.TYPE_GYROSCOPE;
import static android.hardware.Sensor.TYPE_LIGHT;
import static android.hardware.Sensor.TYPE_LINEAR_ACCELERATION;
import static android.hardware.Sensor.TYPE_MAGNETIC_FIELD;
import static android.hardware.Sensor.TYPE_PRESSURE;
import static android.hardware.Sensor.TYPE_PROXIMITY;
import static android.hardware.Sensor.TYPE_RELATIVE_HUMIDITY;
import static android.hardware.Sensor.TYPE_ROTATION_VECTOR;
import static android.hardware.Sensor.TYPE_TEMPERATURE;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.talrobex.benchmarkhd.ApplicationEx;
import com.talrobex.benchmarkhd.MainActivity;
import com.talrobex.benchmarkhd.PhoneHWInfo;
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.entity.InfoData;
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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InformationFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    /**
     * 60*60*24*1000 = 86,400,000 ms, which still fits in an int; aq.ajax uses it as the cache
     * expiry for both market requests, so a repeat request within a day can be answered from the
     * cache.
     */
    private static final int CACHE_TIME = 60 * 60 * 24 * 1000; // 缓存有效期：1天

	/**
	 * Codes 1 and 4 ask for a market fetch; codes 2 and 3 come before and after the hardware read.
	 */
	private static final int MSG_READ_PHONEMARKET = 1;
	private static final int MSG_READ_HARDWARE_INFO =2;
	private static final int MSG_READ_HARDWARE_INFO_DONE =3;
	private static final int MSG_READ_PADMARKET = 4;
	private static final String TAG = "InformationFragment";
	private MainActivity mainActivity;
	private ApplicationEx app;
	private Resources res;
	private RadioGroup mRadioGroup;
	private ImageView mImageView;
	private RadioButton mRadioParameter;
	private RadioButton mRadioPhoneMarket;
	private RadioButton mRadioPadMarket;
	/**
	 * Static, and replaced on every onCreate; worker threads and the hardware runnable always go
	 * through whichever handler was made last.
	 */
	private static Handler handler;
	private InfoAdapter infoListAdapter;
	private ListView infoListView;
	private List<InfoData> baseParamList;
	/**
	 * These three lists are filled by initHWInfoData; batteryList is not a new list but the shared
	 * Global.batteryList set in initHWInfoView.
	 */
	public List<InfoData> networkList;
	public List<InfoData> batteryList;
	public List<InfoData> sensorList;///传感器
	
	private ParamDataAdapter phoneMarketAdapter;
	private ParamDataAdapter padMarketAdapter;
	
	/**
	 * Once created, the same fragment object is returned by every later call, so its fields
	 * outlive a recreated view.
	 */
	private static InformationFragment instance = null;
	public static  InformationFragment newInstance() {
        if (instance == null) {
            instance = new InformationFragment();
            
        }
        return instance;
    }

	/**
	 * 硬件参数
	 * */
	private  PhoneHWInfo phoneHWInfo = null;
	/**
	 * The rows InfoAdapter shows: header rows plus the base parameter rows, rebuilt on the UI
	 * thread.
	 */
	private List<InfoData> infoList=new ArrayList<InfoData>();
	
	//上传的数据
	private  int feature_touchscreen_multitouch=-1;//是否支持多点触摸
	/**
	 * Every flag stays -1 until initHWInfoData sets it to 1 (present) or 0 (absent); the gravity,
	 * linear acceleration and rotation vector flags stay -1 below SDK 9, and humidity stays -1
	 * below SDK 14, and these ints go into the upload as they are.
	 */
	private  int feature_type_gyroscope=-1;//陀螺仪
	private  int feature_type_light=-1;//光线传感器
	private  int feature_type_accelerometer=-1;//加速度传感器
	private  int feature_type_magnetic_field=-1;//磁场传感器
	private  int feature_type_pressure=-1;//气压传感器
	private int  feature_type_proximity=-1;//距离传感器
	private int  feature_type_temperature=-1;//温度传感器
	private int  feature_type_gravity=-1;//(引力)传感器（API version 9)
    private int  feature_type_linear_acceleration=-1;//直线加速度传感器（API version 9)
    private int  feature_type_rotation_vector=-1;//旋转矢量传感器（API version 9)
    private int  feature_type_relative_humidity=-1;//相对湿度传感器（API version 14）
	
	/**
	 * Final because each adapter holds this same list; it is cleared and refilled in place, never
	 * replaced.
	 */
	private final List<Data> phoneMarketList = new ArrayList<Data>();
	private final List<Data> padMarketList = new ArrayList<Data>();
	private AQuery aq;

	public ViewMode viewMode = ViewMode.PHONE_INFO_MODE;
	private ViewPager pager;
	private static final int TAB_PHONEINFO = 0;
	private static final int TAB_PHONEMARKET = 1;
	private static final int TAB_PADMARKET = 2;
	private final List<View> views = new ArrayList<View>();
	/**
	 * Pixel x offsets of the indicator for each tab, indexed by the TAB_ constants; all zero until
	 * getTabLeft has run after a layout pass.
	 */
	private final int[] tabLeft = new int[3];
	/**
	 * Page last selected; onRefresh uses it to pick what to reload, and onPageSelected uses it as
	 * the start point of the slide.
	 */
	private int currentTab = 0;
	/**
	 * Set once the hardware rows are built; it stops initHWInfoData from running twice and keeps
	 * onBatteryChanged from touching rows before they exist.
	 */
	private boolean isInitHWInfoData=false;
	/**
	 * Empty means no health report yet; initHWInfoData then shows the "good" string.
	 */
	private String batteryHealthStatus="";

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
        // onAttach runs before onCreate, so mainActivity is already set here; phonePadType 0 or 1
        // only chooses the placeholder image behind each row.
        phoneMarketAdapter = new ParamDataAdapter(mainActivity, phoneMarketList);
        phoneMarketAdapter.phonePadType=0;
        padMarketAdapter = new ParamDataAdapter(mainActivity, padMarketList);
        padMarketAdapter.phonePadType=1;
		// Made in onCreate on the main thread, so handleMessage runs there; the size checks mean a
		// market list that already has rows is not fetched again when onResume runs later.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_READ_PHONEMARKET&&phoneMarketList.size()<=0) {
					getParameters(0);
				} else if (msg.what == MSG_READ_PADMARKET&&padMarketList.size()<=0) {
					getParameters(1);
				} else if (msg.what == MSG_READ_HARDWARE_INFO) {
					showHint(ViewMode.PHONE_INFO_MODE, false, true,
							HINT_MODE.LOADING, getString(R.string.loading));
				} else if (msg.what == MSG_READ_HARDWARE_INFO_DONE) {

					// Hides the loading panel and shows the hardware list; the upload runs after
					// every done message, but its own flag lets it send only once.
					showHint(ViewMode.PHONE_INFO_MODE, false, false,
							HINT_MODE.INFORMATION, "");
					if (infoListAdapter != null) {
						infoListAdapter.notifyDataSetChanged();
					}
					//发送数据到服务器
					sendHardWareInfotoServer();
				}
			}
		};
		// The lists must exist before onResume starts the threads that fill them, and onCreate
		// always runs before onResume.
		initHWInfoView();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must be a MainActivity, or this cast throws.
		mainActivity = (MainActivity) activity;
		app = (ApplicationEx) mainActivity.getApplication();
		this.res = this.getResources();
        // Created here so the handler and the pager adapter always find a non-null adapter bound
        // to the activity.
        infoListAdapter = new InfoAdapter(mainActivity);
        
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume: the hardware read is guarded by isInitHWInfoData, and the market
		// messages fetch only when their list is empty, so later resumes mostly do nothing.
		new ReadHardWareInfoThread().start();
		new UpdatePhoneMarketThread().start();
		new UpdatePadMarketThread().start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fraginformation, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// AQuery's clicked(this, name) finds the handler by method name, so onParameter,
		// onPhoneMarket, onPadMarket and onRefresh must stay public and take one View.
		aq = new AQuery(view);

		aq.id(R.id.btnParameter).clicked(this, "onParameter");
		aq.id(R.id.btnInformation).clicked(this, "onPhoneMarket");
		aq.id(R.id.btnInformation2).clicked(this, "onPadMarket");
		aq.id(R.id.refresh).clicked(this, "onRefresh");
		
		initView(view);
		
		View viewImg1=view.findViewById(R.id.img1);
		// Widths are known only after layout, so getTabLeft runs on every global layout pass
		// rather than once here.
		viewImg1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
            	getTabLeft();
            }
        });

	}

	/**
	 * Only the two market tabs reload; on the hardware tab the button does nothing.
	 */
	public void onRefresh(View view) {
		/** 根据当前的选项卡状态，刷新对应的内容 */
		switch (currentTab) {
		case TAB_PHONEMARKET:
			onPhoneMarketRefresh(view);
			break;
		case TAB_PADMARKET:
			onPadMarketRefresh(view);
			break;
		default:
			break;
		}
	}

	/**
	 * 发送硬件信息到服务器
     **/
	private boolean isSendHardWareInfo = false;

	/**
	 * The flag is set before the JSON is built, so a JSONException or a failed request never
	 * causes a second send from this fragment object.
	 */
	private void sendHardWareInfotoServer() {
		if (!isSendHardWareInfo) {
			isSendHardWareInfo = true;

			JSONObject json = new JSONObject();
            try {

	            // Every text field is either the Base64 of its bytes or an empty string when the
	            // value is empty, so the receiver never gets a null for manufacturer, brand or
	            // model.
	            json.put("mid", Base64.MD5(HardwareJNILib.getPhoneID(mainActivity).getBytes()));
	            String value = HardwareJNILib.getHardInfoS(11, mainActivity);
	            if(TextUtils.isEmpty(value))
	            {
	            	json.put("manufacturer","");
	            }
	            else
	            {
	            	json.put("manufacturer",Base64.encode(value.getBytes()));
	            }
	            value = HardwareJNILib.getHardInfoS(0, mainActivity);
	            if(TextUtils.isEmpty(value))
	            {
	            	json.put("brand","");
	            }
	            else
	            {
	            	json.put("brand",Base64.encode(value.getBytes()));
	            }
	            value = HardwareJNILib.getHardInfoS(1, mainActivity);
	            if(TextUtils.isEmpty(value))
	            {
	            	json.put("model","");
	            }
	            else
	            {
	            	json.put("model",Base64.encode(value.getBytes()));
	            }
	         
                json.put("firmware_info", Base64.encode(HardwareJNILib.getFirmwareInfo(mainActivity).getBytes()));

                // phoneHWInfo is set by initHWInfoData, which the hardware thread runs before it
                // sends the done message that leads here.
                json.put("CPUFrequency", phoneHWInfo.CPUFrequency);
                json.put("CPUCore", phoneHWInfo.CPUCore);
                json.put("MemroySize", phoneHWInfo.MemroySize);
                json.put("Screen", phoneHWInfo.screenWidthHeight);
                json.put("SDCardSize", phoneHWInfo.totalSDCardSize);
                json.put("SDCardDetailInfo", phoneHWInfo.sdCardDetailInfo);
                json.put("ROM", Base64.encode(phoneHWInfo.ROM.getBytes()));
                json.put("CameraFront", phoneHWInfo.cameraFrontSize);
                json.put("CameraBack", phoneHWInfo.cameraBackSize);
                json.put("networkOperator",phoneHWInfo.networkOperator);
                json.put("networktype",phoneHWInfo.networkType);
                // Feature flags go out as ints: 1 present, 0 absent, -1 never checked on this SDK.
                json.put("multitouch", feature_touchscreen_multitouch);
                json.put("gyroscope", feature_type_gyroscope);
                json.put("light", feature_type_light);
                json.put("accelerometer", feature_type_accelerometer);
                json.put("magneticfield", feature_type_magnetic_field);
                json.put("pressure", feature_type_pressure);
                json.put("proximity", feature_type_proximity);
                json.put("temperature", feature_type_temperature);
                json.put("gravity", feature_type_gravity);
                json.put("linearacceleration", feature_type_linear_acceleration);
                json.put("rotationvector", feature_type_rotation_vector);
                json.put("relativehumidity", feature_type_relative_humidity);
                
                // The payload is the JSON text as bytes, encrypted with Base64.encodeByDES; the
                // token in the query string is computed by HttpHelper.getToken from those same
                // encrypted bytes, so both must come from one array.
                String postData = json.toString();
                byte[] postData2= postData.getBytes();
   			 	byte[] postData3= Base64.encodeByDES(postData2);//加密
   			 	String url="http://rank.example/rank/index.php?action=UploadFeatureInfo&token="+ HttpHelper.getToken(postData3);
                HttpEntity entity = new ByteArrayEntity(postData3);
                Map<String, Object> params = new HashMap<String, Object>();
                // In AQuery the "%entity" key sends the given HttpEntity as the raw POST body,
                // here the encrypted bytes, instead of form fields.
                params.put("%entity", entity);
                AjaxCallback<String> cb = new AjaxCallback<String>();
                cb.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The result goes by name to onSendHardWareInfotoServer through a weak reference
                // to this fragment; that method is empty, so the server's answer is ignored.
                cb.url(url).params(params).type(String.class).weakHandler(this,"onSendHardWareInfotoServer");
                aq.ajax(cb);
            } catch (JSONException e) {
        }
           }
	}
	/**
	 * Target of the weakHandler callback by name; it must keep this signature for AQuery to find
	 * it.
	 */
	public void onSendHardWareInfotoServer(String url,String json,AjaxStatus status){}
	/**
	* 根据屏幕密度将 dp 转成像素
	* 
	* @param dpValue
	* @return
	*/
	public  int GetPixelsFromDips(float dpValue) {
		// Rounds to the nearest pixel: at density 1.5, 10 dp gives 10*1.5+0.5 = 15.5, cast to 15.
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
	private void AddItem(List<InfoData> items,String Name, String ItemValue) {
		// Null or empty values add no row, so a parameter the device cannot report is simply
		// absent from the list.
		if(!TextUtils.isEmpty(ItemValue))
		{
		InfoData data = new InfoData();
		data.setTitle(Name);
		data.setValue(ItemValue);
		data.setExpanded(false);
		data.setType(Global.INFO_TYPE.DATA);
		items.add(data);
		}
	}
	//删除指定参数名的数据
	private void  deleteItem(List<InfoData> items,String Name){
		// Removes only the first row with that title and stops; an empty list or no match leaves
		// the list unchanged.
		for (int i = 0; i < items.size(); i++) {

			InfoData node =items.get(i);
			if(node.getTitle().equals(Name)){
				items.remove(i);
				break;
			}
		}
	}
	/**
	 * Updates the value of the first row with that title, else adds a new row; an empty value on a
	 * new title still adds nothing, since AddItem skips it.
	 */
	private void AddItemEx(List<InfoData> items,String Name, String ItemValue) {
		boolean IsFound=false;
		for (int i = 0; i < items.size(); i++) {

			InfoData ItemData =items.get(i);
			if (ItemData.getTitle().equals(Name)) {
				ItemData.setValue(ItemValue);
				IsFound=true;
				break;
			}
		}
		if(!IsFound)
		    AddItem(items,Name,ItemValue);
	}
	private void initView(View view) {
		mImageView = (ImageView) view.findViewById(R.id.img1);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.toolbarInformation);
		mRadioGroup.setOnCheckedChangeListener(this);
		mRadioPhoneMarket = (RadioButton) view.findViewById(R.id.btnInformation);
		mRadioPadMarket = (RadioButton) view.findViewById(R.id.btnInformation2);
		mRadioParameter = (RadioButton) view.findViewById(R.id.btnParameter);
		// Before the first layout tabLeft is all zeros, so this starts the indicator at 0 until a
		// page change slides it.
		Animation animation = new TranslateAnimation(0, tabLeft[currentTab], 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        mImageView.startAnimation(animation);
        
		LayoutInflater inflater = mainActivity.getLayoutInflater();
        // The pages are inflated fresh each time the view is created, and their order in views
        // must match TAB_PHONEINFO, TAB_PHONEMARKET and TAB_PADMARKET.
        views.clear();
        //硬件信息
        View hwInfo = inflater.inflate(R.layout.layout_hwinfo, null);
        views.add(hwInfo);
        View mobile = inflater.inflate(R.layout.phonemarket, null);
        views.add(mobile);
        View pad = inflater.inflate(R.layout.phonemarket, null);
        views.add(pad);
        pager = (ViewPager) view.findViewById(R.id.pager);
        for (View ve : views) {
            pager.removeView(ve);
        }
        pager.setOnPageChangeListener(new MyPagerOnPageChangeListener());
        // The offscreen limit equals the page count, so all three pages stay attached and showHint
        // can reach any of them from views at any time.
        pager.setAdapter(new MyPagerAdapter());
        pager.setCurrentItem(TAB_PHONEINFO);
        pager.setOffscreenPageLimit(views.size());

	}

	private void getTabLeft() {
        if (getView() != null) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImageView.getLayoutParams();
            // setLayoutParams lays the window out again, which calls this again: only a new width is set
            if (param.width != getView().getWidth() / 3) {
                param.width = getView().getWidth() / 3;
                mImageView.setLayoutParams(param);
            }
            tabLeft[TAB_PHONEINFO] = 0;
            tabLeft[TAB_PHONEMARKET] = param.width;
            tabLeft[TAB_PADMARKET] = param.width * 2;
        }
    }

	/**
	 * sendStatic gets a per-tab label; changing the page then fires onPageSelected, which slides
	 * the indicator.
	 */
	public void onParameter(View view) {
		app.sendStatic("infodev");
        pager.setCurrentItem(TAB_PHONEINFO);
	}

	public void onPhoneMarket(View view) {
		app.sendStatic("infophone");
		 pager.setCurrentItem(TAB_PHONEMARKET);
	}

	public void onPadMarket(View view) {
		app.sendStatic("infopad");
		pager.setCurrentItem(TAB_PADMARKET);
	}

	public void onPhoneMarketRefresh(View view) {
		// With no network a toast is shown and nothing is requested; otherwise the same fetch as
		// the handler runs, without the empty-list check.
		if (!Util.isNetworkReady(mainActivity)) {
			Toast.makeText(mainActivity, res.getString(R.string.nonetwork2), Toast.LENGTH_SHORT).show();
		} else {
			getParameters(0);
		}
	}

	public void onPadMarketRefresh(View view) {
		if (!Util.isNetworkReady(mainActivity)) {
			Toast.makeText(mainActivity, res.getString(R.string.nonetwork2), Toast.LENGTH_SHORT).show();
		} else {
			getParameters(1);
		}
	}

	/**
	 * 从服务器获取推荐机型或者推荐平板的数据
	 */
    private void getParameters(int searchtype) {
    	// Shows the loading panel on the matching page, then requests the JSON with the one-day
    	// cache; AQuery delivers the callback on the main thread, with a null json when the
    	// request fails.
    	if (searchtype == 0) {//查询推荐机型的数据
    		showHint(ViewMode.PHONE_MARKET_MODE, false, true,HINT_MODE.LOADING, getString(R.string.loading));
             String url = "http://rank.example/rank/index.php?action=gettuijianData";
            aq.ajax(url, JSONObject.class, CACHE_TIME, new AjaxCallback<JSONObject>() {
                @Override
                public void callback(String url, JSONObject json, AjaxStatus status) {
                    onReadParameters(json, 0);
                }
            });
        } else if (searchtype == 1) {//查询推荐平板的数据
        	  showHint(ViewMode.PAD_MARKET_MODE, false, true,
					HINT_MODE.LOADING, getString(R.string.loading));
            String url = "http://rank.example/rank/index.php?action=gettuijianPadData";
			 aq.ajax(url, JSONObject.class, CACHE_TIME, new
			 AjaxCallback<JSONObject>() {
			 @Override
			 public void callback(String url, JSONObject json, AjaxStatus
			 status) {
			 onReadParameters(json,1);
			 }
			 });
        }
    }

    /**
	 * 读取推荐机型或者推荐平板的数据
	 */
    public void onReadParameters(JSONObject json,int searchtype) {
        // On a null json the error panel and refresh button are shown; if "data" is missing, the
        // JSONException is caught and gives the same error panel; an empty "data" array returns
        // without touching the list, leaving the panel hidden and the old rows in place.
        if (searchtype == 0){
    	if (json != null) {
			showHint(ViewMode.PHONE_MARKET_MODE, false, false,
					HINT_MODE.INFORMATION, "");
			try {
				JSONArray phoneList = json.getJSONArray("data");
				if (phoneList != null && phoneList.length() > 0) {
					// Cleared only after the array is known to be non-empty, so an empty answer
					// never wipes rows already shown.
					phoneMarketList.clear();
					for (int i = 0; i < phoneList.length(); i++) {
						JSONObject jsonItem = phoneList.getJSONObject(i);
						// Each item must have all six keys as strings; a missing key throws into
						// the catch and shows the error panel.
						phoneMarketList.add(new Data(jsonItem.getString("id") //id
								, jsonItem.getString("ImageURL") //头像地址
								, jsonItem.getString("name") //名称
								, jsonItem.getString("price") //价格
								, jsonItem.getString("score") //评分
								, jsonItem.getString("intro")));/*简介*/
					}
					phoneMarketAdapter.notifyDataSetChanged();
					return;
				}
			} catch (Exception e) {
				showHint(ViewMode.PHONE_MARKET_MODE, true, true,
						HINT_MODE.ERROR, getString(R.string.loaderror));
			}
		} else {
			showHint(ViewMode.PHONE_MARKET_MODE, true, true, HINT_MODE.ERROR,
					getResources().getString(R.string.loaderror));
		}
      }
        else if (searchtype == 1)
        {
        	// Same handling as the phone branch, but on the pad page, list and adapter.
        	if (json != null) {
				showHint(ViewMode.PAD_MARKET_MODE, false, false,
						HINT_MODE.INFORMATION, "");
				try {
					JSONArray phoneList = json.getJSONArray("data");
					if (phoneList != null && phoneList.length() > 0) {
						padMarketList.clear();
						for (int i = 0; i < phoneList.length(); i++) {
							JSONObject jsonItem = phoneList.getJSONObject(i);
							padMarketList.add(new Data(jsonItem.getString("id") //id
									, jsonItem.getString("ImageURL")//头像地址
									, jsonItem.getString("name")//名称
									, jsonItem.getString("price")//价格
									, jsonItem.getString("score")//评分
									, jsonItem.getString("intro")));/*简介*/
						}
						padMarketAdapter.notifyDataSetChanged();
						return;
					}
				} catch (Exception e) {
					showHint(ViewMode.PAD_MARKET_MODE, true, true,
							HINT_MODE.ERROR, getString(R.string.loaderror));
				}
			} else {
				showHint(ViewMode.PAD_MARKET_MODE, true, true,
						HINT_MODE.ERROR,
						getResources().getString(R.string.loaderror));
			}
        }
    }
	/**
	 * Picks the page view from viewMode, then show=true hides that page's list and shows pnlInfo
	 * with the text, while show=false shows the list and hides the panel; the refresh flag is
	 * applied last, so it decides the final state of the refresh button.
	 */
	private void showHint(ViewMode viewMode, boolean refresh, boolean show,
			HINT_MODE mode, String text) {
		AQuery aq = null;
		if (viewMode == ViewMode.PHONE_INFO_MODE) {
		    aq = new AQuery(views.get(TAB_PHONEINFO));
		} else if (viewMode == ViewMode.PHONE_MARKET_MODE) {
		    aq = new AQuery(views.get(TAB_PHONEMARKET));
		} else if (viewMode == ViewMode.PAD_MARKET_MODE) {
		    aq = new AQuery(views.get(TAB_PADMARKET));
		}

		aq.id(R.id.refresh).clicked(this, "onRefresh");
		if (show) {
		    if (viewMode == ViewMode.PHONE_INFO_MODE) {
		        aq.id(R.id.hwInfoList).gone();
		    } else if (viewMode == ViewMode.PHONE_MARKET_MODE) {
		        aq.id(R.id.infoList).gone();
		    } else if (viewMode == ViewMode.PAD_MARKET_MODE) {
		        aq.id(R.id.infoList).gone();
		    }
		    // Hidden here first; the refresh block at the end shows it again only when asked.
		    aq.id(R.id.refresh).gone();
		    aq.id(R.id.pnlInfo).visible();
		    // WARNING has no case, so it only shows the panel and text without changing the
		    // progress or top panel.
		    switch (mode) {
		        case ERROR:
		            aq.id(R.id.topPanel).invisible();
		            break;
		        case INFORMATION:
		            aq.id(R.id.loadProgress).gone();
		            break;
		        case LOADING:
		            aq.id(R.id.loadProgress).visible();
		            aq.id(R.id.topPanel).visible();
		            aq.id(R.id.refresh).gone();
		            break;
		    }
		    aq.id(R.id.txtInfo).text(text);
		} else {
		    if (viewMode == ViewMode.PHONE_INFO_MODE) {
		        aq.id(R.id.hwInfoList).visible();
		    } else if (viewMode == ViewMode.PHONE_MARKET_MODE) {
		        aq.id(R.id.infoList).visible();
		    } else if (viewMode == ViewMode.PAD_MARKET_MODE) {
		        aq.id(R.id.infoList).visible();
		    }
		    aq.id(R.id.pnlInfo).gone();
		}

		// Example: onReadParameters failing calls this with refresh=true and show=true, so the
		// user sees the error text and a refresh button bound to onRefresh.
		if (refresh) {
		    aq.id(R.id.refresh).clicked(this, "onRefresh").visible();
		} else {
		    aq.id(R.id.refresh).gone();
		}
	
	}


	
	/**
	 *获取手机硬件参数的信息
	 */
	private synchronized void initHWInfoData(){
		// Synchronized together with the flag, so threads started by repeated onResume calls queue
		// here and only the first builds the rows.
		if(isInitHWInfoData==false){
			// Built on the worker thread, so any slow hardware reads in PhoneHWInfo stay off the
			// main thread.
			phoneHWInfo = new PhoneHWInfo(mainActivity);
			//手机型号
			this.AddItem(baseParamList, getString(R.string.hwinfo_phone_model),phoneHWInfo.getProductName());
			//CPU频率
			this.AddItem(baseParamList, getString(R.string.hwinfo_cpu), phoneHWInfo.getCPUFrequency());
			//手机内存
			this.AddItem(baseParamList, getString(R.string.hwinfo_memory), phoneHWInfo.getRAMSize());
			//手机屏幕
			this.AddItem(baseParamList, getString(R.string.hwinfo_screen), phoneHWInfo.getScreenInfo());
			//电池
			this.AddItem(baseParamList, getString(R.string.hwinfo_battery_size), phoneHWInfo.getBatteryInfo());

			//手机存储
			this.AddItem(baseParamList, getString(R.string.hwinfo_sdcard_size), phoneHWInfo.getSDCardSize());
			this.AddItem(baseParamList, getString(R.string.hwinfo_outsdcard_size), phoneHWInfo.getSDCardSize2());


			//手机摄像头参数
			this.AddItem(baseParamList, getString(R.string.hwinfo_camera), phoneHWInfo.getCameraMaxSize());
			//系统
			this.AddItem(baseParamList, getString(R.string.hwinfo_system), phoneHWInfo.getAndroidVersion());
			//当前网络
			if(phoneHWInfo.isHaveSIMCard())
			this.AddItem(baseParamList, getString(R.string.hwinfo_currentnetwork), phoneHWInfo.getNetworkType());
			//手机重量
			String phoneWeight=phoneHWInfo.getPhoneWeight();
			if(!TextUtils.isEmpty(phoneWeight))
			this.AddItem(baseParamList, getString(R.string.hwinfo_weight), phoneWeight);

			// Uses the status from onBatteryChanged if it came before this point, else the "good"
			// string.
			if(this.batteryHealthStatus.equals("")){
				this.AddItem(baseParamList, getString(R.string.batteryhealthstatus), getString(R.string.batterygood));
			}
			else{
				this.AddItem(baseParamList, getString(R.string.batteryhealthstatus), this.batteryHealthStatus);
			}
			//发布时间
			this.AddItem(baseParamList, getString(R.string.hwinfo_publishdate), phoneHWInfo.getPhonePublishTime());
			//ROM名称
			this.AddItem(baseParamList, getString(R.string.hwinfo_rom), phoneHWInfo.getROMName());
			//手机的IMEI编号
			if(!phoneHWInfo.getIMEI().equals(""))
				this.AddItem(baseParamList, getString(R.string.hwinfo_imei), phoneHWInfo.getIMEI());
            //参考价格
			String phonePrice=phoneHWInfo.getPhonePrice();
			if(!TextUtils.isEmpty(phonePrice))
			    this.AddItem(baseParamList, getString(R.string.hwinfo_reference_price), phonePrice);

			//当前网络
			if(phoneHWInfo.isHaveSIMCard())
				this.AddItem(networkList, getString(R.string.hwinfo_currentnetwork), phoneHWInfo.getNetworkType());
			//支持的网络制式
			String phoneFormat=phoneHWInfo.getPhoneFormat();
			if(!TextUtils.isEmpty(phoneFormat))
			   this.AddItem(networkList, getString(R.string.hwinfo_supportnetwork), phoneFormat);

			String SUPPORT=getString(R.string.support);
			String UNSUPPORT=getString(R.string.unsupport);
			// The flags are what the upload sends; the sensorList rows below repeat the same
			// checks as support or unsupport strings for display.
			this.feature_touchscreen_multitouch=phoneHWInfo.isSupportMultiTouch()?1:0;//多点触摸
			this.feature_type_gyroscope=phoneHWInfo.isSensorPresent(TYPE_GYROSCOPE)?1:0;//陀螺仪
			this.feature_type_light=phoneHWInfo.isSensorPresent(TYPE_LIGHT)?1:0;//光线传感器
			this.feature_type_accelerometer=phoneHWInfo.isSensorPresent(TYPE_ACCELEROMETER)?1:0;//加速度传感器
			this.feature_type_magnetic_field=phoneHWInfo.isSensorPresent(TYPE_MAGNETIC_FIELD)?1:0;//磁场传感器
			this.feature_type_pressure=phoneHWInfo.isSensorPresent(TYPE_PRESSURE)?1:0;//气压传感器
			this.feature_type_proximity=phoneHWInfo.isSensorPresent(TYPE_PROXIMITY)?1:0;//距离传感器

			AddItem(sensorList, getString(R.string.multitouch),phoneHWInfo.isSupportMultiTouch()?SUPPORT:UNSUPPORT);//多点触摸
			AddItem(sensorList, getString(R.string.gyroscope),phoneHWInfo.isSensorPresent(TYPE_GYROSCOPE)?SUPPORT:UNSUPPORT);//陀螺仪
			AddItem(sensorList, getString(R.string.light),phoneHWInfo.isSensorPresent(TYPE_LIGHT)?SUPPORT:UNSUPPORT);//光线传感器
			AddItem(sensorList, getString(R.string.accelerometer),phoneHWInfo.isSensorPresent(TYPE_ACCELEROMETER)?SUPPORT:UNSUPPORT);//加速度传感器
			AddItem(sensorList, getString(R.string.magneticfield),phoneHWInfo.isSensorPresent(TYPE_MAGNETIC_FIELD)?SUPPORT:UNSUPPORT);//磁场传感器
			AddItem(sensorList, getString(R.string.pressure),phoneHWInfo.isSensorPresent(TYPE_PRESSURE)?SUPPORT:UNSUPPORT);//气压传感器
			AddItem(sensorList, getString(R.string.proximity),phoneHWInfo.isSensorPresent(TYPE_PROXIMITY)?SUPPORT:UNSUPPORT);//距离传感器


			// From SDK 14 the ambient temperature sensor is checked, below it TYPE_TEMPERATURE;
			// both fill the same flag and the same row title.
			if(Build.VERSION.SDK_INT >= 14){//4.0以上才支持
			   this.feature_type_temperature=phoneHWInfo.isSensorPresent(TYPE_AMBIENT_TEMPERATURE)?1:0;//温度传感器
			   AddItem(sensorList, getString(R.string.temperaturesensor),phoneHWInfo.isSensorPresent(TYPE_AMBIENT_TEMPERATURE)?SUPPORT:UNSUPPORT);//温度传感器
			}
			else{ //TYPE_TEMPERATURE4.0以下

			   this.feature_type_temperature=phoneHWInfo.isSensorPresent(TYPE_TEMPERATURE)?1:0;//温度传感器
			   AddItem(sensorList, getString(R.string.temperaturesensor),phoneHWInfo.isSensorPresent(TYPE_TEMPERATURE)?SUPPORT:UNSUPPORT);//温度传感器
			}

			// Below SDK 9 these three flags stay -1 and their rows are never added.
			if(Build.VERSION.SDK_INT >= 9){//2.3以上才支持这3种传感器
			   this.feature_type_gravity=phoneHWInfo.isSensorPresent(TYPE_GRAVITY)?1:0;//重力传感器
			   this.feature_type_linear_acceleration=phoneHWInfo.isSensorPresent(TYPE_LINEAR_ACCELERATION)?1:0;//线性加速度传感器
			   this.feature_type_rotation_vector=phoneHWInfo.isSensorPresent(TYPE_ROTATION_VECTOR)?1:0;//旋转矢量传感器


			   AddItem(sensorList, getString(R.string.gravitysensor),phoneHWInfo.isSensorPresent(TYPE_GRAVITY) ? SUPPORT : UNSUPPORT);//重力传感器
			   AddItem(sensorList, getString(R.string.linearaccelerationsensor),phoneHWInfo.isSensorPresent(TYPE_LINEAR_ACCELERATION) ? SUPPORT : UNSUPPORT);//线性加速度传感器
			   AddItem(sensorList, getString(R.string.ratotionvectorsensor),phoneHWInfo.isSensorPresent(TYPE_ROTATION_VECTOR) ? SUPPORT : UNSUPPORT);//旋转矢量传感器

			}
			// Below SDK 14 the humidity flag stays -1 and no row is added.
			if(Build.VERSION.SDK_INT >= 14){////4.0以上才支持此传感器

			   this.feature_type_relative_humidity=phoneHWInfo.isSensorPresent(TYPE_RELATIVE_HUMIDITY)?1:0;//相对湿度传感器
			   AddItem(sensorList, getString(R.string.relativehumiditysensor),phoneHWInfo.isSensorPresent(TYPE_RELATIVE_HUMIDITY)?SUPPORT:UNSUPPORT);//相对湿度传感器

			}
			/////////////////硬件信息初始化完毕/////////////////////////

			///////////////硬件参数的填充/////////////////////
			// The list shows infoList: it is filled on the UI thread and the list told at once
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the main thread so the list and its notify change together;
					// networkList, batteryList and sensorList rows are not copied in, only their
					// header rows.
					infoList.clear();
					//基本参数
					InfoData summaryHeader = new InfoData();
					summaryHeader.setTitle(res.getString(R.string.summary));
					summaryHeader.setValue("");
					summaryHeader.setType(Global.INFO_TYPE.HEADER);
					summaryHeader.setExpanded(false);
					infoList.add(summaryHeader);
					// The same InfoData objects as in baseParamList are added, so a later
					// AddItemEx on baseParamList shows up here after a notify. Example: 12 base
					// rows and a SIM give 1+12+1+1+1 = 16 rows.
					for (int j = 0; j < baseParamList.size(); j++) {
						infoList.add(baseParamList.get(j));
					}
					//网络信息
					if(networkList.size()>0){
						InfoData networkHeader = new InfoData();
						networkHeader.setTitle(res.getString(R.string.hwinfo_network));
						networkHeader.setValue("");
						networkHeader.setType(Global.INFO_TYPE.HEADER);
						networkHeader.setExpanded(false);
						infoList.add(networkHeader);
					}
					//电池信息
					InfoData batteryHeader = new InfoData();
					batteryHeader.setTitle(res.getString(R.string.battery));
					batteryHeader.setValue("");
					batteryHeader.setType(Global.INFO_TYPE.HEADER);
					batteryHeader.setExpanded(false);
					infoList.add(batteryHeader);

					//传感器
					InfoData sensorHeader = new InfoData();
					sensorHeader.setTitle(res.getString(R.string.sensor));
					sensorHeader.setValue("");
					sensorHeader.setType(Global.INFO_TYPE.HEADER);
					sensorHeader.setExpanded(false);
					infoList.add(sensorHeader);
					infoListAdapter.notifyDataSetChanged();
				}
			});
			// Set right after posting, so another thread entering now skips the work even if the
			// runnable has not run yet.
			isInitHWInfoData=true;
		}
	}
	private void initHWInfoView() {
		  // Fresh lists on every onCreate; batteryList is shared with Global.
		  baseParamList = new ArrayList<InfoData>();
		  networkList = new ArrayList<InfoData>();
		  batteryList = Global.batteryList;
		  sensorList = new ArrayList<InfoData>();

	}
	
	//读取手机推荐市场的线程
	private class UpdatePhoneMarketThread extends Thread {
		public void run() {
			try {
				// Waits 10 ms, then asks the handler for a fetch; an interruption is ignored and
				// the message is still sent.
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			Message msg = new Message();
			msg.what = MSG_READ_PHONEMARKET;
			handler.sendMessage(msg);
		}
	}
	//读取平板推荐市场的线程
	private class UpdatePadMarketThread extends Thread {
		public void run() {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
			Message msg = new Message();
			msg.what = MSG_READ_PADMARKET;
			handler.sendMessage(msg);
		}
	}
	//读取手机硬件信息的线程
	private class ReadHardWareInfoThread extends Thread {
		public void run() {
			// Loading is shown before the read and done is sent after it even if initHWInfoData
			// threw, so the panel is always hidden again.
			Message msg = new Message();
			msg.what = MSG_READ_HARDWARE_INFO;
			handler.sendMessage(msg);
			try {
				// 手机硬件信息
				initHWInfoData();
			} catch (Exception e) {
				e.printStackTrace();
			}

			Message msg2 = new Message();
			msg2.what = MSG_READ_HARDWARE_INFO_DONE;
			handler.sendMessage(msg2);
		}
	}

	/**
	 * 电池状态变化时更新电池健康状态
	 **/
	public void onBatteryChanged(String healthStatus) {
		// Can arrive before or after the rows exist: before, initHWInfoData later reads
		// batteryHealthStatus; after, AddItemEx updates or adds the row in place.
		this.batteryHealthStatus = healthStatus;
		if (!this.batteryHealthStatus.equals("")) {
			if(this.isInitHWInfoData){
			AddItemEx(baseParamList,
					getString(R.string.batteryhealthstatus), healthStatus);
			}
		} else {
			// An empty status removes the health row; on a list not yet filled this finds nothing
			// and does nothing.
			this.deleteItem(baseParamList,
					getString(R.string.batteryhealthstatus));
		}

		if (infoListAdapter != null && this.isInitHWInfoData) {
			infoListAdapter.notifyDataSetChanged();
			// An attached InfoDetailFragment is also told to refresh so its view matches the new
			// status.
			if(InfoDetailFragment.newInstance().isAdded())
			InfoDetailFragment.newInstance().notifyDataChange();

		}

	}
	
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps the checked radio button to its page; the same page is selected again when
		// onPageSelected ends its slide and clicks the matching button.
		switch (checkedId) {
		case R.id.btnParameter:
			pager.setCurrentItem(TAB_PHONEINFO);
			break;
		case R.id.btnInformation:
			pager.setCurrentItem(TAB_PHONEMARKET);

			break;
		case R.id.btnInformation2:
			pager.setCurrentItem(TAB_PADMARKET);
			break;
		}
	}

	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Hides any product detail, hides the info detail unless going to the hardware page,
			// shows the lists whose data has arrived, then slides the indicator from the old tab
			// to the new one.
			Animation animation = null;

			// 隐藏产品详细信息窗口
			android.support.v4.app.FragmentManager fm = getFragmentManager();
			android.support.v4.app.FragmentTransaction ft = fm
					.beginTransaction();
			// newInstance returns the shared detail fragments, so these checks see the same
			// objects other tabs opened.
			if (ProductDetailFragment.newInstance().isVisible()) {
				ft.hide(ProductDetailFragment.newInstance());
			}
			if (InfoDetailFragment.newInstance().isVisible() && position != 0) {
				ft.hide(InfoDetailFragment.newInstance());
			}
			ft.commit();

			float phoneMarketLeft = tabLeft[TAB_PHONEMARKET];
			float padMarketLeft = tabLeft[TAB_PADMARKET];
			float phoneInfoLeft = tabLeft[TAB_PHONEINFO];

			// With show=false these calls show the page lists once their data is there; the
			// LOADING mode and text are not used on that path.
			if (isInitHWInfoData)
			   showHint(ViewMode.PHONE_INFO_MODE, false, false,HINT_MODE.LOADING, getString(R.string.loading));
			///核对查询数据的展示
			if (phoneMarketList.size()>0)///说明已经查询到了
			   showHint(ViewMode.PHONE_MARKET_MODE, false, false,HINT_MODE.LOADING, getString(R.string.loading));

			if(padMarketList.size()>0)
			   showHint(ViewMode.PAD_MARKET_MODE, false, false,HINT_MODE.LOADING, getString(R.string.loading));
			// Example with 240 px tabs: moving from tab 0 to tab 2 slides the indicator from x=0
			// to x=480; selecting the tab already current leaves animation null, so no slide runs.
			switch (position) {
	        case TAB_PHONEINFO:
	            if (currentTab == TAB_PHONEMARKET) {
	                animation = new TranslateAnimation(phoneMarketLeft, phoneInfoLeft, 0, 0);
	            } else if (currentTab == TAB_PADMARKET) {
	                animation = new TranslateAnimation(padMarketLeft, phoneInfoLeft, 0, 0);
	            }
	            break;

	        case TAB_PHONEMARKET:
	            if (currentTab == TAB_PHONEINFO) {
	                animation = new TranslateAnimation(phoneInfoLeft, phoneMarketLeft, 0, 0);
	            } else if (currentTab == TAB_PADMARKET) {
	                animation = new TranslateAnimation(padMarketLeft, phoneMarketLeft, 0, 0);
	            }
	            break;
	        case TAB_PADMARKET:
	            if (currentTab == TAB_PHONEINFO) {
	                animation = new TranslateAnimation(phoneInfoLeft, padMarketLeft, 0, 0);
	            } else if (currentTab == TAB_PHONEMARKET) {
	                animation = new TranslateAnimation(phoneMarketLeft, padMarketLeft, 0, 0);
	            }
	            break;
			}
			// Updated before the animation starts, so the end listener clicks the radio button of
			// the new tab.
			currentTab = position;
			if (animation != null) {
				animation.setFillAfter(true);
				animation.setDuration(200);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
						switch (currentTab) {
						case TAB_PHONEINFO:
							// Keeps the radio group in step with a swiped page; the click checks
							// the button and onCheckedChanged asks for the page already shown.
							mRadioParameter.performClick();
							break;
						case TAB_PHONEMARKET:
							mRadioPhoneMarket.performClick();
							break;
						case TAB_PADMARKET:
							mRadioPadMarket.performClick();
							break;
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationStart(Animation animation) {
					}

				});
				mImageView.startAnimation(animation);
			}
		}
	}
	/**
	 * List adapter over a Data list owned by the fragment; it reads the list live, so callers must
	 * notify after they change it.
	 */
	private class ParamDataAdapter extends BaseAdapter {
		private final LayoutInflater inflater;
		private final List<Data> datalist;
		private final Context context;
        public int phonePadType;//  0手机，1平板
		public ParamDataAdapter(Context ctx, List<Data> dataList) {
			inflater = LayoutInflater.from(ctx);
			datalist = dataList;
			context = ctx;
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
			MarketViewHolder holder;
			// Holder pattern: views are found once per inflated row and reused through the tag.
			if (convertView == null) {
				holder = new MarketViewHolder();
				convertView = inflater.inflate(R.layout.phonemarket_item, null);
				holder.imageurl = (ImageView) convertView.findViewById(R.id.imageurl);
				holder.name = (TextView) convertView.findViewById(R.id.name);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.score = (TextView) convertView.findViewById(R.id.score);
				holder.intro = (TextView) convertView.findViewById(R.id.intro);
				convertView.setTag(holder);
			} else {
				holder = (MarketViewHolder) convertView.getTag();
			}

			Data data = (Data) getItem(position);
			holder.name.setText(data.name);
			// Label strings are prefixed to the raw price and score text from the server.
			holder.price.setText(context.getString(R.string.phone_market_price) + data.price);
			holder.score.setText(context.getString(R.string.phone_market_score) + data.score);
			holder.intro.setText(data.intro);
			AQuery aQuery = new AQuery(convertView);
			// AQuery loads the image from its URL into the ImageView; the default background set
			// next shows behind it, chosen by phonePadType.
			aQuery.id(R.id.imageurl).image(data.imageurl);
			  if(phonePadType==0)
				     holder.imageurl.setBackgroundResource(R.drawable.phone_default_bg);
			  else
				     holder.imageurl.setBackgroundResource(R.drawable.pad_default_bg);
			// The first row gets a header-style background; every other row is reset, since
			// recycled rows may come from position 0.
			if (position == 0) {
				convertView.setBackgroundResource(R.drawable.list_header_bg3);
			}else {
	            convertView.setBackgroundResource(R.drawable.list_item_bg);
	        }
			return convertView;
		}
	}
	/**
	 * Serves the three fixed views in views; the page object is the view itself, as
	 * isViewFromObject checks.
	 */
	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = views.get(position);

			try {
				// Added only when it has no parent, so a page kept alive by the offscreen limit is
				// not added twice; any exception here is ignored.
				if (view.getParent() == null) {
					((ViewPager) container).addView(view);
				}
			} catch (Exception e) {

			}

			// Each time a page is made its list is wired to the adapter that page uses.
			switch (position) {
			case TAB_PHONEINFO:
				infoListView=(ListView) view.findViewById(R.id.hwInfoList);
				infoListView.setAdapter(infoListAdapter);
				break;
			case TAB_PHONEMARKET:
				viewMode = ViewMode.PHONE_MARKET_MODE;
				ListView phone = (ListView) view.findViewById(R.id.infoList);
				phone.setAdapter(phoneMarketAdapter);
				phone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
						// Opens ProductDetailFragment for the clicked item's id and name in the
						// detail container; if it was already added, onRefresh(null) reloads it
						// with the new extras.
						Data data=(Data) parent.getItemAtPosition(itemPosition);
						app.sendStatic("infoview");
						Bundle extras = new Bundle();
						extras.putString("id", data.id);
						extras.putString("name", data.name);
						android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
  		            	fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
  		            	ProductDetailFragment fg= ProductDetailFragment.newInstance();
  		            	fg.setData(extras);
	  		            fragmentTransaction.replace(R.id.informationdetail, fg,"productdetail"); 
	  		            fragmentTransaction.show(fg);
	  		            fragmentTransaction.commit();

	  		            if(fg.isAdded()){
	  		              fg.onRefresh(null);
	  		        	}

						
					}
				});
				break;
			case TAB_PADMARKET:
				viewMode = ViewMode.PAD_MARKET_MODE;
				ListView pad = (ListView) view.findViewById(R.id.infoList);
				pad.setAdapter(padMarketAdapter);
				pad.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView, int itemPosition, long id) {
						///替换到手机市场界面上显示了
						Data data=(Data) parent.getItemAtPosition(itemPosition);
						app.sendStatic("infoview");
						Bundle extras = new Bundle();
						extras.putString("id", data.id);
						extras.putString("name", data.name);
						android.support.v4.app.FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
  		            	fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
  		            	ProductDetailFragment fg= ProductDetailFragment.newInstance();
  		            	fg.setData(extras);
	  		            fragmentTransaction.replace(R.id.informationdetail, fg,"productdetail"); 
	  		            fragmentTransaction.show(fg);
	  		            fragmentTransaction.commit();

	  		            if(fg.isAdded()){
	  		              fg.onRefresh(null);
	  		        	}


					}
				});
				break;
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returns null and restoreState is empty, so no pager state is kept across recreation.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	private class Data {
		private String id = "";
		private String imageurl = "";
		private String name = "";
		private String price = "";
		private String score = "";
		private String intro = "";

		/**
		 * Every field is trimmed; a null argument would throw here, but JSONObject.getString
		 * returns text or throws, never null.
		 */
		public Data(String id, String imageurl, String name, String price, String score, String intro) {
			this.id = id.trim();
			this.imageurl = imageurl.trim();
			this.name = name.trim();
			this.price = price.trim();
			this.score = score.trim();
			this.intro = intro.trim();
		}
	}

	public class MarketViewHolder {
		public ImageView imageurl;
		public TextView name;
		public TextView price;
		public TextView score;
		public TextView intro;
	}

	public class InfoViewHolder {
		public TextView name;
		public TextView value;
		public TextView group;
		public ImageView indicator;
		public LinearLayout header;
	}

	/**
	 * WARNING has no branch of its own in showHint.
	 */
	private enum HINT_MODE {
		INFORMATION, WARNING, ERROR, LOADING
	}

	private enum ViewMode {
		PHONE_INFO_MODE, PHONE_MARKET_MODE, PAD_MARKET_MODE
	}
	/**
	 * Reads infoList directly, so every change to infoList must happen on the main thread and be
	 * followed by notifyDataSetChanged.
	 */
	private class InfoAdapter extends BaseAdapter {
		private Context ctx = null;
		public InfoAdapter(Context context) {
			ctx = context;
		}
		@Override
		public int getCount() {
			return infoList.size();
		}
		@Override
		public Object getItem(int position) {
			return infoList.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final InfoData data = infoList.get(position);
			InfoViewHolder holder;
			if (convertView == null) {
				holder = new InfoViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(R.layout.hwinfo_sub_item, null);
				holder.header = (LinearLayout) convertView.findViewById(R.id.infoHeader);
				holder.group = (TextView) convertView.findViewById(R.id.group);
				holder.indicator = (ImageView) convertView.findViewById(R.id.imgGroupIndicator);
				holder.name = (TextView) convertView.findViewById(R.id.id);
				holder.value = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holder);
			} else {
				holder = (InfoViewHolder) convertView.getTag();
			}

			// HEADER rows show the group title and indicator; DATA rows show name and value; both
			// reset the visibility of all four views, since rows are recycled between types.
			switch (data.getType()) {
			case HEADER:
				holder.name.setVisibility(View.GONE);
				holder.value.setVisibility(View.GONE);
				holder.group.setVisibility(View.VISIBLE);
				holder.indicator.setVisibility(View.VISIBLE);
				// A header click swaps InfoDetailFragment into the detail container and flips the
				// row's expanded flag; the detail type is chosen by comparing the title with the
				// network, battery and sensor strings, so the summary header matches none of them.
				holder.header.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (data.getType() == Global.INFO_TYPE.HEADER) {
							FragmentManager fm = getFragmentManager();
		  		            FragmentTransaction ft = fm.beginTransaction();
		  		    		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		  		            InfoDetailFragment infoDetail = InfoDetailFragment.newInstance();
		  		            ft.replace(R.id.informationdetail, infoDetail, "InformationDetail");
		  		         
		  		            boolean expanded = data.getExpanded();
			  	            data.setExpanded(!expanded);
		  		            ft.show(infoDetail);
		  		            ft.commit();
		  		            
		  		            if(data.getTitle().equalsIgnoreCase(getResources().getString(R.string.hwinfo_network))){
		  		            	infoDetail.setType(InfoDetailFragment.INFO_DETAIL_TYPE.NETWORK);
		  		            }
		  		            else if(data.getTitle().equalsIgnoreCase(getResources().getString(R.string.battery)))
		  		            	  //电池详细信息
		  		            	  infoDetail.setType(InfoDetailFragment.INFO_DETAIL_TYPE.BATTERY);
		  		            else if(data.getTitle().equalsIgnoreCase(getResources().getString(R.string.sensor)))
		  		            	  
		  		            	 //传感器详细信息
		  		            	 infoDetail.setType(InfoDetailFragment.INFO_DETAIL_TYPE.SENSOR);
		  		            
		  		            infoDetail.setTitle(data.getTitle());
		  		            
						}
					}
				});
				holder.group.setText(data.getTitle());
				// The summary header gets the top background and no indicator; other headers get
				// the middle background and the collapsed icon.
				if (data.getTitle().equalsIgnoreCase(ctx.getResources().getString(R.string.summary))) {
	                convertView.setBackgroundResource(R.drawable.list_header_bg2);
	                holder.indicator.setVisibility(View.INVISIBLE);
	            } else {
	                convertView.setBackgroundResource(R.drawable.list_header_middle_bg2);
	                holder.indicator.setVisibility(View.VISIBLE);
	        		holder.indicator.setBackgroundResource(R.drawable.expand_no);
	       }
				break;
			case DATA:
				holder.group.setVisibility(View.GONE);
				holder.indicator.setVisibility(View.GONE);
				holder.name.setVisibility(View.VISIBLE);
				holder.value.setVisibility(View.VISIBLE);
				holder.name.setText(data.getTitle());
				holder.value.setText(data.getValue());
				convertView.setBackgroundResource(R.drawable.list_item_bg);
				break;
			default:
				break;
			}
			return convertView;
		}
	}
}
