/*
 * Shows four benchmark leaderboards in a swipeable pager: a bar chart of popular devices, a tablet
 * model list, a phone model list and a list of similar devices. A toolbar button or a page swipe
 * ends in onHot, onPadList, onPhoneList or onLike. Each either reparses a JSON string cached in
 * Global or posts this device's encrypted hardware and score data through AQuery. The named
 * callbacks rebuild a RankData list that WorldRankAdapter draws, while the popular tab fills
 * Global.hotRankList and grows eleven bars through a worker thread posting to a static Handler.
 * rankMode skips reloading the tab already shown, and reloadRank sets it to IDLE to force a
 * reload.
 */
package com.talrobex.benchmarkhd.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.talrobex.benchmarkhd.R;
import com.talrobex.benchmarkhd.entity.Score;
import com.talrobex.benchmarkhd.utils.Base64Util;
import com.talrobex.benchmarkhd.utils.Global;
import com.talrobex.benchmarkhd.utils.Util;
import com.talrobex.benchmarkhd.view.TalrobexViewPager;
import com.qihoo360.mobilesafe.bench.utility.Base64;
import com.qihoo360.mobilesafe.bench.utility.HardwareJNILib;
import com.qihoo360.mobilesafe.bench.utility.HttpHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用来显示排行榜的fragment，包括热门排行，平板排行，手机排行和横向对比排行
 *
 */
public class RankFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
	/**
	 * 定义log标签
	 */
	public static final String TAG = "RankActivity";

	/**
	 * 各种排行模式，包括热门，横向，手机，平板，空
	 *
	 */
	private enum RANK_MODE {
		/**
		 * IDLE matches no tab. After reloadRank or initViews set it, the next onHot, onLike,
		 * onPhoneList or onPadList call passes its rankMode guard and loads its data.
		 * enableRankToolBar re-enables no button while the mode is IDLE.
		 */
		HOT, LIKE, PHONE_LIST, PAD_LIST, IDLE
	}

	/**
	 * 世界排行类型
	 * 
	 */
	private enum WORLD_RANK_TYPE {
		/**
		 * getView draws TOP, AROUND and SAMEDEVICE as text-only header rows, and SCORE as a full
		 * device row with medal or rank number, CPU, OS, address and the compare and detail
		 * buttons.
		 */
		TOP, AROUND, BOTTOM, SAMEDEVICE, LIST, SCORE
	}

	/**
	 * 文字提示形式
	 * 
	 */
	private enum HINT_MODE {
		/**
		 * showHint treats LOADING and ERROR differently: LOADING shows the top panel and hides
		 * refresh, and ERROR hides the top panel and binds refresh to onRefresh. INFORMATION and
		 * WARNING only set the text.
		 */
		INFORMATION, WARNING, ERROR, LOADING
	}

	/**
	 * 排行视图的ViewHolder
	 * 
	 */
	public class RankViewHolder {
		LinearLayout bg;
		TextView rank; // 排名
		TextView name; // 机型
		TextView score; // 分数
		TextView txtScore; // 分数
		TextView cpu; // CPU频率
		TextView overclock; // 超频
		TextView addr;
		TextView os; // 操作系统
		TextView compare; // 对比按钮
		TextView param; // 参数按钮
		ImageView spliter;
		LinearLayout rankItem; // 排行项目包含的组件
		LinearLayout pnlOther; // 对比项目包含的组件
		LinearLayout pnlRank;
		TextView title;
		TextView myDevice;
		ImageView medal; // 奖牌
		ImageView deviceType;
	}

	/**
	 * 排行视图的数据实体
	 * 
	 */
	private class RankData {
		public String addr;

		/**
		 * CPU frequency in MHz, kept as a decimal string. getView parses it back with
		 * Integer.parseInt, so it must hold digits only; every fill site builds it with
		 * Integer.toString, and a missing cpu_frequency becomes "0".
		 */
		public String cpu;

		/**
		 * Core count used by getView's switch. Only 1, 2, 4, 6 and 8 get a label; any other value,
		 * 0 included, prints no core text.
		 */
		public int core;

		/**
		 * 1 draws the tablet icon in getView. Every other value, including the 0 that optInt
		 * returns when type is absent, draws the phone icon.
		 */
		public int deviceType;

		/**
		 * Copied unchanged from the server item into the bundle that the compare button hands to
		 * PKFragment.
		 */
		public int flag;

		public String id;

		public String modal;

		/**
		 * True when the server item has my equal to 1. getView then shows the my-device label and
		 * background and hides the compare button, and the compare click path opens
		 * ScoreDetailFragment instead of PKFragment.
		 */
		private boolean mySelf;

		public String name;

		public String os;

		/**
		 * Rank from the server. Ranks 1 to 3 get a medal image instead of the number. On the phone
		 * and tablet tabs, a rank above 10 selects PK mode 1.
		 */
		public int rank;

		public int score;

		/**
		 * 1 shows the overclock label on the row; any other value hides it.
		 */
		public int overclock;

		/**
		 * Selects the row layout in getView. Header rows carry only this field, so their other
		 * getters return default values.
		 */
		public WORLD_RANK_TYPE type;

		public String vendor;

		public String getAddr() {
			return addr;
		}

		public String getCpu() {
			return cpu;
		}

		public int getCore() {
			return core;
		}

		public int getDeviceType() {
			return deviceType;
		}

		public int getFlag() {
			return flag;
		}

		public int getOverclock() {
			return overclock;
		}

		public String getId() {
			return id;
		}

		public String getModal() {
			return modal;
		}

		public String getName() {
			return name;
		}

		public String getOs() {
			return os;
		}

		public int getRank() {
			return rank;
		}

		public int getScore() {
			return score;
		}

		public WORLD_RANK_TYPE getType() {
			return type;
		}

		public String getVendor() {
			return vendor;
		}

		// 设置region

		public void setAddr(String addr) {
			this.addr = addr;
		}

		public void setCore(int core) {
			this.core = core;
		}

		public void setDeviceType(int deviceType) {
			this.deviceType = deviceType;
		}

		public void setOverclock(int overclock) {
			this.overclock = overclock;
		}

		public void setFlag(int flag) {
			this.flag = flag;
		}

		public void setCpu(String cpu) {
			this.cpu = cpu;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setModal(String modal) {
			this.modal = modal;
		}

		public void setMySelf(boolean mySelf) {
			this.mySelf = mySelf;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setOs(String os) {
			this.os = os;
		}

		public void setRank(int rank) {
			this.rank = rank;
		}

		public void setScore(int score) {
			this.score = score;
		}

		public void setType(WORLD_RANK_TYPE type) {
			this.type = type;
		}

		public void setVendor(String vendor) {
			this.vendor = vendor;
		}
	}

	/**
	 * 世界排行适配器
	 * 
	 */
	private class WorldRankAdapter extends BaseAdapter {
		/**
		 * Used only to inflate row layouts; strings and colours come from mainActivity and res
		 * instead.
		 */
		private Context ctx;

		/**
		 * List owned by the fragment and refilled in place by the show methods, which then call
		 * notifyDataSetChanged on this adapter.
		 */
		private List<RankData> dataList;

		public WorldRankAdapter(Context context, List<RankData> list) {
			ctx = context;
			dataList = list;
		}

		// 获取资源个数
		@Override
		public int getCount() {
			return dataList.size();
		}

		// 获取资源
		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		// 获取资源序号
		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Returning false here and in isEnabled stops rows from being selected or clicked as a
		 * whole. Only the compare and detail buttons inside a SCORE row react to touches.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			// 禁用所有列表项
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// 禁用所有列表项
			return false;
		}

		// 获取视图
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			RankViewHolder viewHolder;
			RankData data = dataList.get(position);
			Resources resources = mainActivity.getResources();
			// Each row is inflated once, and its child views are cached in a RankViewHolder stored
			// as the tag. A recycled convertView reuses that holder and keeps the state of its
			// last bind, so each branch below resets the visibility of the parts it shows.
			if (convertView == null) {
				viewHolder = new RankViewHolder();
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.worldrankitem, null);
				viewHolder.rankItem = (LinearLayout) convertView
						.findViewById(R.id.rankItem);
				viewHolder.pnlOther = (LinearLayout) convertView
						.findViewById(R.id.pnlOther);
				viewHolder.pnlRank = (LinearLayout) convertView
						.findViewById(R.id.pnlRank);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.txtHeader);
				// The device name goes into the view with id type, and the score label next to the
				// number goes into txtScore.
				viewHolder.rank = (TextView) convertView.findViewById(R.id.rank);
				viewHolder.name = (TextView) convertView.findViewById(R.id.type);
				viewHolder.myDevice = (TextView) convertView
						.findViewById(R.id.mydevice);
				viewHolder.score = (TextView) convertView
						.findViewById(R.id.score);
				viewHolder.txtScore = (TextView) convertView
						.findViewById(R.id.txtScore);
				viewHolder.cpu = (TextView) convertView.findViewById(R.id.cpu);
				viewHolder.overclock = (TextView) convertView
						.findViewById(R.id.overclock);
				viewHolder.os = (TextView) convertView.findViewById(R.id.os);
				viewHolder.compare = (TextView) convertView
						.findViewById(R.id.btnCompare);
				viewHolder.param = (TextView) convertView
						.findViewById(R.id.btnViewDetail);
				viewHolder.addr = (TextView) convertView
						.findViewById(R.id.addr);
				viewHolder.spliter = (ImageView) convertView
						.findViewById(R.id.imgSpliter);
				viewHolder.medal = (ImageView) convertView
						.findViewById(R.id.imgMedal);
				viewHolder.deviceType = (ImageView) convertView
						.findViewById(R.id.imgDeviceType);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (RankViewHolder) convertView.getTag();
			}
			String text;
			switch (data.getType()) {
			case TOP:
				// The TOP header reads topCount at draw time. The phone and tablet lists set it to
				// 10, and the similar-device list sets it to the number of items returned, so the
				// text follows the last parse that set it.
				text = String.format(resources.getString(R.string.top),
						topCount);
				viewHolder.title.setText(text);
				viewHolder.title.setBackgroundResource(R.drawable.list_head);

				viewHolder.pnlOther.setVisibility(View.GONE);
				viewHolder.pnlRank.setVisibility(View.GONE);
				viewHolder.addr.setVisibility(View.GONE);
				viewHolder.spliter.setVisibility(View.GONE);
				viewHolder.medal.setVisibility(View.GONE);
				viewHolder.deviceType.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.VISIBLE);
				break;
			case AROUND:
				text = resources.getString(R.string.around);
				viewHolder.title.setText(text);
				viewHolder.title
						.setBackgroundResource(R.drawable.list_header_middle_bg);

				viewHolder.rankItem.setVisibility(View.GONE);
				viewHolder.pnlOther.setVisibility(View.GONE);
				viewHolder.pnlRank.setVisibility(View.GONE);
				viewHolder.addr.setVisibility(View.GONE);
				viewHolder.spliter.setVisibility(View.GONE);
				viewHolder.medal.setVisibility(View.GONE);
				viewHolder.deviceType.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.VISIBLE);
				break;
			case SAMEDEVICE:
				// The SAMEDEVICE header names the local device from Build values, not from the row
				// data.
				String modal = Build.MODEL;
				String vendor = Build.MANUFACTURER;
				String name = Util.getDeviceName(vendor, modal);
				text = String.format(resources.getString(R.string.samedevice),
						name);
				viewHolder.title.setText(text);
				viewHolder.title.setBackgroundResource(R.drawable.list_header_bg);

				viewHolder.pnlOther.setVisibility(View.GONE);
				viewHolder.pnlRank.setVisibility(View.GONE);
				viewHolder.addr.setVisibility(View.GONE);
				viewHolder.spliter.setVisibility(View.GONE);
				viewHolder.medal.setVisibility(View.GONE);
				viewHolder.deviceType.setVisibility(View.GONE);
				viewHolder.title.setVisibility(View.VISIBLE);
				break;
			case SCORE:
				// Ranks above 3 print the number; for example, 7 becomes "7.". Ranks 1 to 3 hide
				// the number and show gold, silver or bronze. A rank of 0 or below also enters the
				// medal branch but matches no case, so the medal view keeps the drawable it
				// already had.
				if (data.getRank() > 3) {
					viewHolder.medal.setVisibility(View.GONE);
					viewHolder.rankItem.setVisibility(View.VISIBLE);
					viewHolder.rank.setVisibility(View.VISIBLE);
					viewHolder.rank.setText(String
							.format("%d.", data.getRank()));
				} else {
					viewHolder.medal.setVisibility(View.VISIBLE);
					viewHolder.rankItem.setVisibility(View.VISIBLE);
					viewHolder.rank.setVisibility(View.GONE);
					switch (data.getRank()) {
					case 1:
						viewHolder.medal.setImageDrawable(goldMedal);
						break;
					case 2:
						viewHolder.medal.setImageDrawable(silverMedal);
						break;
					case 3:
						viewHolder.medal.setImageDrawable(bronzeMedal);
						break;
					default:
						break;
					}
				}
				viewHolder.deviceType.setVisibility(View.VISIBLE);
				// 设备类型
				if (data.getDeviceType() == 1) {
					viewHolder.deviceType.setImageDrawable(padImage);
				} else {
					viewHolder.deviceType.setImageDrawable(phoneImage);
				}
				// 横向显示不需要显示
				if (currentTab == TAB_LIKE) {
					viewHolder.deviceType.setVisibility(View.GONE);
				} else {
					viewHolder.deviceType.setVisibility(View.VISIBLE);
				}
				viewHolder.name.setText(data.getName());
				viewHolder.score.setText(String.format("%d", data.getScore()));
				// CPU信息
				int cpuFreq = Integer.parseInt(data.getCpu());
				String core;
				switch (data.getCore()) {
				case 1:
					core = res.getString(R.string.core1);
					break;
				case 2:
					core = res.getString(R.string.core2);
					break;
				case 4:
					core = res.getString(R.string.core4);
					break;
				case 8:
					core = res.getString(R.string.core8);
					break;
				case 6:
					core = res.getString(R.string.core6);
					break;
				case 0:
					core = "";
					break;
				default:
					core = "";
					break;
				}
				// Worked example: 1500 becomes 1.5 and prints CPU:<core>1.5G. 1250 gives 1.25,
				// which ROUND_HALF_UP turns into 1.3. 800 stays below 1000 and prints the raw
				// string as CPU:<core>800M.
				if (cpuFreq >= 1000) {
					BigDecimal bd = new BigDecimal((double) cpuFreq / 1000)
							.setScale(1, BigDecimal.ROUND_HALF_UP);
					viewHolder.cpu.setText(String.format("CPU:%s%.1fG", core,
							bd));
				} else {
					viewHolder.cpu.setText(String.format("CPU:%s%sM", core,
							data.getCpu()));
				}

				// 显示超频
				if (data.overclock == 1) {
					viewHolder.overclock.setVisibility(View.VISIBLE);
				} else {
					viewHolder.overclock.setVisibility(View.GONE);
				}

				viewHolder.os.setText(String.format(
						res.getString(R.string.systemos), data.getOs()));
				// An empty address hides the address line instead of leaving a blank row.
				if (!data.getAddr().equals("")) {
					viewHolder.addr.setText(data.getAddr());
					viewHolder.addr.setVisibility(View.VISIBLE);
				} else {
					viewHolder.addr.setVisibility(View.GONE);
				}
				// The row's RankData is stored as the button tag, and the click listener reads it
				// back from the clicked view, so the data belongs to the row as last bound.
				viewHolder.compare.setTag(data);

				// Rank, score and score label colours are reset to the other-device colour for
				// every row, mine included. Only the label, background and hidden compare button
				// mark my own row.
				Resources resource = mainActivity.getResources();
				viewHolder.rank
						.setTextColor(resource.getColor(R.color.otherDevice));
				viewHolder.score
						.setTextColor(resource.getColor(R.color.otherDevice));
				viewHolder.txtScore
						.setTextColor(resource.getColor(R.color.otherDevice));
				if (data.mySelf) {
					viewHolder.compare.setText(res.getString(R.string.detail));
					viewHolder.name.setVisibility(View.GONE);
					viewHolder.myDevice.setVisibility(View.VISIBLE);
					viewHolder.rankItem
							.setBackgroundResource(R.drawable.rank_item_my_bg);
					viewHolder.compare.setVisibility(View.INVISIBLE);
				} else {
					viewHolder.compare
							.setText(res.getString(R.string.challenge));
					viewHolder.name.setVisibility(View.VISIBLE);
					viewHolder.myDevice.setVisibility(View.GONE);
					viewHolder.rankItem
							.setBackgroundResource(R.drawable.list_item_bg);
					viewHolder.compare.setVisibility(View.VISIBLE);
				}
				// The listener is replaced on every bind. Nothing happens while Global.inBenching
				// is set, and with no local score (total 0) a toast explains why instead of
				// opening a comparison.
				viewHolder.compare.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!Global.inBenching) {
							if (Global.score.getTotalScore() == 0) {
								Toast.makeText(mainActivity,
										res.getString(R.string.noscore),
										Toast.LENGTH_SHORT).show();
							} else {
								RankData data = (RankData) v.getTag();
								FragmentTransaction ft = getFragmentManager()
										.beginTransaction();
								ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
								// For my own row, the score detail fragment is shown directly. The
								// transaction committed below then carries only the fade
								// transition.
								if (data.mySelf) {
									ScoreDetailFragment.newInstance()
											.showScore();
								} else {
									String phoneId = data.getId();
									Bundle bundle = new Bundle();
									bundle.putString("mid", phoneId);
									bundle.putString("name", data.getName());
									bundle.putInt("flag", data.getFlag());
									// 机型列表按排名决定对比模式
									if (currentTab == TAB_PHONE_LIST
											|| currentTab == TAB_PAD_LIST) {
										bundle.putInt("mode",
												data.getRank() > 10 ? 1 : 0);
									} else {
										bundle.putInt("mode", 0);
									}
									PKFragment pkScore = PKFragment
											.newInstance();
									pkScore.setData(bundle);
									// The comparison and device detail fragments use the same
									// rankdetail container, so opening one replaces the other.
									ft.replace(R.id.rankdetail, pkScore,
											"comaprescore");
									ft.show(pkScore);
								}
								ft.commit();
								// commit runs later, so isVisible here reflects the state before
								// this transaction. Only a comparison already on screen gets
								// onRefresh(null).
								if (PKFragment.newInstance().isVisible()) {
									PKFragment.newInstance().onRefresh(null);
								}
							}
						}
					}
				});
				viewHolder.param.setTag(data);
				viewHolder.param.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The detail button works on every row, mine included, and sends vendor,
						// modal and os to DeviceDetailFragment. When that fragment is already
						// visible, it reloads in CACHE mode.
						if (!Global.inBenching) {
							RankData data = (RankData) v.getTag();
							FragmentTransaction ft = getFragmentManager()
									.beginTransaction();
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
							Bundle bundle = new Bundle();
							bundle.putString("vendor", data.getVendor());
							bundle.putString("modal", data.getModal());
							bundle.putString("os", data.os);
							DeviceDetailFragment deviceDetail = DeviceDetailFragment
									.newInstance();
							deviceDetail.setData(bundle);
							ft.replace(R.id.rankdetail, deviceDetail,
									"devicedetail");
							ft.show(deviceDetail);
							ft.commit();
							if (deviceDetail.isVisible()) {
								deviceDetail
										.onRefresh(
												null,
												DeviceDetailFragment.LOAD_MODE.CACHE);
							}
						}
					}
				});
				// Only SCORE rows show the rank panel, the other panel and the spliter, and they
				// hide the title used by header rows.
				viewHolder.pnlOther.setVisibility(View.VISIBLE);
				viewHolder.pnlRank.setVisibility(View.VISIBLE);
				viewHolder.title.setVisibility(View.GONE);
				viewHolder.spliter.setVisibility(View.VISIBLE);
				break;
			}
			return convertView;
		}
	}

	// 页面适配器
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * Pages are the four views in mViews, indexed by the TAB_ constants. Destroying a page
		 * only detaches its view; the views themselves live as long as mViews does.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return mViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A view that is still attached from an earlier instantiate is not added a second
			// time. The catch absorbs any exception that addView raises.
			View view = mViews.get(position);
			try {
				if (view.getParent() == null) {
					((ViewPager) container).addView(view);
				}
			} catch (Exception e) {
			}
			// Each instantiation rebinds its page: the hot page rewrites bar names and bar images
			// from Global.hotRankList, and the list pages attach their adapters. Position 1 is the
			// tablet list and position 2 the phone list, both inflated from the same listrankview
			// layout.
			AQuery aq = new AQuery(view);
			switch (position) {
			case TAB_HOT:
				for (int i = 0; i < Global.hotRankList.size(); i++) {
					if (aqBars[i] != null) {
						aqBars[i].id(R.id.txtName).text(
								Global.hotRankList.get(i).getName());
						aqBars[i]
								.id(R.id.txtName)
								.getTextView()
								.setTextColor(
										getResources().getColor(
												R.color.otherDevice));
						if (Global.hotRankList.get(i).isMyPhone()) {
							aqBars[i].id(R.id.bar).image(hot_bar_my_bg);
						} else {
							aqBars[i].id(R.id.bar).image(hot_bar_bg);
						}
					}
				}
				break;
			case TAB_PAD_LIST:
				aq.id(R.id.lvListRank).adapter(padListRankAdapter);
				break;
			case TAB_PHONE_LIST:
				aq.id(R.id.lvListRank).adapter(phoneListRankAdapter);
				break;
			case TAB_LIKE:
				aq.id(R.id.lvLikeRank).adapter(likeRankAdapter);
				break;
			default:
				break;
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page object returned by instantiateItem is the view itself.
			return view == object;
		}

		@Override
		public void restoreState(Parcelable p, ClassLoader c) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// 滑动页面事件
	private class MyPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
		// 前后页面切换完毕后触发
		@Override
		public void onPageSelected(int index) {
			// Switching pages first hides any open comparison or device detail fragment, so it
			// does not stay over a different list.
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			if (PKFragment.newInstance().isVisible()) {
				ft.hide(PKFragment.newInstance());
			}
			if (DeviceDetailFragment.newInstance().isVisible()) {
				ft.hide(DeviceDetailFragment.newInstance());
			}
			ft.commit();
			// The indicator image slides from the old tab's left offset to the new one. Example
			// with a 1200-pixel view: tabLeft is {0, 300, 600, 900}, so moving from the hot tab to
			// the phone list animates x from 0 to 600.
			Animation animation = null;
			float hotLeft = tabLeft[TAB_HOT];
			float phoneListLeft = tabLeft[TAB_PHONE_LIST];
			float padListLeft = tabLeft[TAB_PAD_LIST];
			float likeLeft = tabLeft[TAB_LIKE];
			switch (index) {
			case TAB_HOT:
				if (currentTab == TAB_PHONE_LIST) {
					animation = new TranslateAnimation(phoneListLeft, hotLeft, 0, 0);
				} else if (currentTab == TAB_PAD_LIST) {
					animation = new TranslateAnimation(padListLeft, hotLeft, 0, 0);
				} else if (currentTab == TAB_LIKE) {
					animation = new TranslateAnimation(likeLeft, hotLeft, 0, 0);
				}
				break;
			case TAB_PAD_LIST:
				if (currentTab == TAB_HOT) {
					animation = new TranslateAnimation(hotLeft, padListLeft, 0, 0);
				} else if (currentTab == TAB_PHONE_LIST) {
					animation = new TranslateAnimation(phoneListLeft, padListLeft, 0, 0);
				} else if (currentTab == TAB_LIKE) {
					animation = new TranslateAnimation(likeLeft, padListLeft, 0, 0);
				}
				break;
			case TAB_PHONE_LIST:
				if (currentTab == TAB_HOT) {
					animation = new TranslateAnimation(hotLeft, phoneListLeft, 0, 0);
				} else if (currentTab == TAB_PAD_LIST) {
					animation = new TranslateAnimation(padListLeft, phoneListLeft, 0, 0);
				} else if (currentTab == TAB_LIKE) {
					animation = new TranslateAnimation(likeLeft, phoneListLeft, 0, 0);
				}
				break;
			case TAB_LIKE:
				if (currentTab == TAB_HOT) {
					animation = new TranslateAnimation(hotLeft, likeLeft, 0, 0);
				} else if (currentTab == TAB_PHONE_LIST) {
					animation = new TranslateAnimation(phoneListLeft, likeLeft, 0, 0);
				} else if (currentTab == TAB_PAD_LIST) {
					animation = new TranslateAnimation(padListLeft, likeLeft, 0, 0);
				}
				break;
			}
			// currentTab is updated before the animation ends, so onAnimationEnd clicks the button
			// for the new page. Selecting the page that is already current leaves animation null,
			// and nothing is clicked.
			currentTab = index;
			if (animation != null) {
				// setFillAfter keeps the indicator at the end offset while its layout position
				// stays at 0. That is why every animation starts from an absolute tabLeft value.
				animation.setFillAfter(true);
				animation.setDuration(ANIM_PERIOD);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation anim) {
					}

					@Override
					public void onAnimationRepeat(Animation anim) {
					}

					@Override
					public void onAnimationEnd(Animation anim) {
						// performClick checks the radio button and runs its AQuery click handler
						// (onHot and the others), which loads the tab's data. onCheckedChanged
						// then asks the pager for the page it is already on, which ViewPager
						// ignores, so the cycle ends here.
						switch (currentTab) {
						case TAB_HOT:
							mRadioHot.performClick();
							break;
						case TAB_PAD_LIST:
							mRadioPadList.performClick();
							break;
						case TAB_PHONE_LIST:
							mRadioPhoneList.performClick();
							break;
						case TAB_LIKE:
							mRadioLike.performClick();
							break;
						default:
							break;
						}

					}
				});
				mImageView.startAnimation(animation);
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	private class ScoreComparator implements Comparator<Score> {

		@Override
		public int compare(Score lhs, Score rhs) {
			// Sorts by total score, highest first: lhs 3000 against rhs 5000 returns 1, which
			// places lhs after rhs. Equal totals keep their order because Collections.sort is
			// stable.
			return lhs.getTotalScore() < rhs.getTotalScore() ? 1 : (lhs
					.getTotalScore() == rhs.getTotalScore() ? 0 : -1);
		}
	}

	/**
	 * 更新进度条的线程
	 * 
	 */
	private class UpdateThread implements Runnable {
		/**
		 * 线程主程序
		 */
		@Override
		public void run() {
			// Runs off the UI thread and only posts messages: START_ANIM once, IN_ANIM every
			// UPDATE_PERIOD, then END_ANIM. With 10 ms steps and a 200 ms period, that is 20
			// IN_ANIM messages, after which END_ANIM snaps every bar to its exact value.
			Message message = new Message();
			message.what = START_ANIM;
			handler.sendMessage(message);
			// animTime must be 0 when this thread starts, as showHotRank sets it. If the sleep is
			// interrupted, that step is not counted and the loop sleeps again.
			while (animTime < ANIM_PERIOD) {
				try {
					Thread.sleep(UPDATE_PERIOD);
					animTime += UPDATE_PERIOD;
					message = new Message();
					message.what = IN_ANIM;
					handler.sendMessage(message);
				} catch (InterruptedException e) {
				}
			}
			message = new Message();
			message.what = END_ANIM;
			handler.sendMessage(message);
		}
	}

	/**
	 * Duration in milliseconds of the bar growth and of the tab indicator slide. IN_ANIM divides
	 * by it to size each step.
	 */
	private static final int ANIM_PERIOD = 200;

	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 ms, one week, which still fits in an int. It is the
	 * expiry for cached phone and tablet list responses.
	 */
	private static final int CACHE_TIME = 7 * 24 * 3600 * 1000;

	private static final int END_ANIM = 2;

	/**
	 * Single shared fragment handed out by newInstance; the static field keeps it for the life of
	 * the process.
	 */
	private static RankFragment instance = null;

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, one day. It is the expiry for the popular ranking request.
	 */
	private static final int HOT_CACHE_TIME = 24 * 3600 * 1000;

	private static final int IN_ANIM = 1;

	/**
	 * Static so that UpdateThread and updateHotRank can reach it. Every initViews call recreates
	 * it on the UI thread, so its messages run there. It is null until the first view has been
	 * created.
	 */
	private static Handler handler;

	private static final int START_ANIM = 0;

	/**
	 * Tab indices double as pager positions, mViews indices and tabLeft slots. The order 0 hot, 1
	 * tablet, 2 phone, 3 similar devices must match the views added in initViews.
	 */
	private static final int TAB_LIKE = 3;

	private static final int TAB_PAD_LIST = 1;

	private static final int TAB_HOT = 0;

	private static final int TAB_PHONE_LIST = 2;

	/**
	 * Step length in ms for UpdateThread: 200 / 10 = 20 steps per bar animation.
	 */
	private static final int UPDATE_PERIOD = 10;

	private AQuery aq;

	private RadioGroup mRadioGroup;
	private RadioButton mRadioHot;
	private RadioButton mRadioLike;
	private RadioButton mRadioPadList;
	private RadioButton mRadioPhoneList;
	private ImageView mImageView;
	private Drawable bronzeMedal;
	/**
	 * Left offsets of the four toolbar slots in pixels, filled once by getTabLeft. They stay zero
	 * until a layout with a non-zero width.
	 */
	private int[] tabLeft = new int[4];
	/**
	 * One AQuery per hot-page bar: ten server entries plus a slot for this device's own score, all
	 * bound at the end of initViews.
	 */
	private AQuery[] aqBars = new AQuery[11];
	/**
	 * Milliseconds elapsed in the current bar animation. UpdateThread advances it and showHotRank
	 * resets it.
	 */
	private int animTime = 0;
	/**
	 * Pixels kept free beside a full-length bar. onAttach replaces this default with a
	 * density-scaled value.
	 */
	private int barGap = 80;
	/**
	 * Last JSON shown on each tab. onHot compares oldHotJson with Global.hotJSONStr to decide
	 * whether a network fetch is needed.
	 */
	private String oldHotJson = "", oldLikeJson, oldPhoneListJson,
			oldPadListJson;
	/**
	 * Largest total in the sorted hot list, never below 1, so the bar width divisions cannot
	 * divide by zero.
	 */
	int maxScore = 0;
	/**
	 * Width of the fragment's root view, set by getTabLeft. Bar widths scale against it and are 0
	 * until it is set.
	 */
	private int viewWidth = 0;

	private Drawable goldMedal;
	private Drawable silverMedal;
	private Drawable phoneImage;
	private Drawable padImage; // pad UI
	private List<RankData> likeRankDataList;
	private List<RankData> phoneListRankDataList;
	private List<RankData> padListRankDataList;
	private WorldRankAdapter likeRankAdapter;
	private WorldRankAdapter phoneListRankAdapter;
	private WorldRankAdapter padListRankAdapter;
	/**
	 * Tab whose data is loaded or loading. The on-tab methods check it to skip a reload, and
	 * showHint and enableRankToolBar use it to pick the visible list and the enabled button.
	 */
	private RANK_MODE rankMode = RANK_MODE.HOT;
	/**
	 * Page view where showHint puts loading and error messages; each on-tab method sets it.
	 */
	private View currentRankView = null;
	private LinearLayout pnlRank;
	private TalrobexViewPager mViewPager;
	/**
	 * Index of the page shown, one of the TAB_ constants. It drives indicator animations,
	 * reloadRank, PK mode selection and icon hiding on the similar-device tab.
	 */
	private int currentTab = TAB_HOT;
	private List<View> mViews = new ArrayList<View>();
	private Drawable hot_bar_bg;
	private Drawable hot_bar_my_bg;

	private MainActivity mainActivity;

	private Resources res;

	/**
	 * Running bar values during the animation, one per hot-list entry, reallocated by every
	 * showHotRank call.
	 */
	private int[] scores;

	private ApplicationEx app;

	/**
	 * Hot ranking stored on the device and read in onCreate. It is used whenever no fresh popular
	 * JSON is available.
	 */
	private String localHotRank = "";

	/**
	 * Maximum CPU frequency of cpu0 in MHz, shown on my own rows in the phone and tablet lists.
	 */
	private int maxfrequency;

	/**
	 * Item count printed in the TOP header text.
	 */
	private int topCount = 0;

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RankFragment newInstance() {
		if (instance == null) {
			instance = new RankFragment();
		}
		return instance;
	}

	/**
	 * 启动排行页面 第一次启动进行初始化操作
	 * 
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// mainActivity is already set because onAttach runs before onCreate. The stored local hot
		// ranking seeds Global.hotJSONStr, so the popular tab has data even without a network.
		super.onCreate(savedInstanceState);
		localHotRank = Util.readLocalHotRank(mainActivity);
		Global.hotJSONStr = localHotRank;
		hot_bar_bg = getResources().getDrawable(R.drawable.hot_bar_bg);
		hot_bar_my_bg = getResources().getDrawable(R.drawable.hot_bar_my_bg);
		// cpuinfo_max_freq holds kHz, so dividing by 1000 gives MHz; for example, 1512000 becomes
		// 1512. parseInt throws if the read returns text that is not a number.
		maxfrequency = Integer.parseInt(Util
				.ReadCPUFrequency("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq")) / 1000;
		res = getResources();
	}

	// 创建Fragment的视图
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragrank, container, false);
	}

	// 获取绑定的activity
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mainActivity = (MainActivity) activity;
		app = (ApplicationEx) mainActivity.getApplication();
		// 100 dp converted to pixels and rounded: at density 1.5 this is (int)(150 + 0.5) = 150.
		barGap = (int) (100 * activity.getResources().getDisplayMetrics().density + 0.5f);
	}

	// 在Fragment的view被创建后调用
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		aq = new AQuery(view);
		initViews(view);
		// tabLeft needs the real width, which exists only after layout, so it is computed from a
		// global layout listener. getTabLeft fills it once and ignores later callbacks.
		view.findViewById(R.id.img1).getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						getTabLeft();
					}
				});
	}

	// 重新显示排行页面时更新排行
	@Override
	public void onResume() {
		super.onResume();
		// handler must already exist, which holds because onViewCreated ran initViews before
		// onResume. Sending END_ANIM snaps the bars to their final widths before reloadRank
		// reloads the current tab.
		updateHotRank();
		reloadRank();
	}

	/**
	 * 更新热门排行
	 */
	private void updateHotRank() {
		Message message = new Message();
		message.what = END_ANIM;
		handler.sendMessage(message);
	}

	/**
	 * 热门排行榜触屏事件
	 * 
	 * @param v
	 */
	public void onHot(View v) {
		// Network off: show the cached or stored JSON. Network on: fetch only if the cached string
		// differs from the last one shown, otherwise reparse it. If the cache and the stored local
		// ranking are both empty, the JSONObject constructor throws and the error hint with
		// refresh appears.
		if (rankMode != RANK_MODE.HOT) {
			app.sendStatic("rankhot");
			currentRankView = mViews.get(TAB_HOT);
			showHint(currentRankView, true, false, HINT_MODE.LOADING, getResources()
					.getString(R.string.loading));
			currentTab = TAB_HOT;
			rankMode = RANK_MODE.HOT;
			if (Global.hotJSONStr.equals("")) {
				Global.hotJSONStr = localHotRank;
			}
			if (!Util.isNetworkReady(mainActivity)) {
				try {
					JSONObject json = new JSONObject(Global.hotJSONStr);
					showHotRank(json);
				} catch (Exception e) {
					showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources()
							.getString(R.string.loaderror));
				}
			} else if (!Global.hotJSONStr.equals(oldHotJson)) {
				getHotRank(false);
			} else {
				try {
					JSONObject json = new JSONObject(Global.hotJSONStr);
					showHotRank(json);
				} catch (Exception e) {
					showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources()
							.getString(R.string.loaderror));
				}
			}
		}
	}

	/**
	 * 获取热门排行数据
	 * 
	 * @param direct
	 *            是否忽略缓存
	 */
	private void getHotRank(boolean direct) {
		// direct passes -1 as the AQuery expiry instead of the one-day HOT_CACHE_TIME.
		int cacheTime = 0;
		if (direct) {
			cacheTime = -1;
		} else {
			cacheTime = HOT_CACHE_TIME;
		}
		// The toolbar and paging stay disabled until the callback runs, so tabs cannot be switched
		// in the middle of the request. The current tab's button stays enabled.
		enableRankToolBar(false);
		String url = "http://rank.service.example/rank/index.php?action=getPopular";
		aq.ajax(url, JSONObject.class, cacheTime, new AjaxCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject json, AjaxStatus status) {
				enableRankToolBar(true);
				String jsonStr;
				// A failed request falls back to the stored local ranking. showHotRank receives
				// the null json and makes the same fallback itself.
				if (json == null) {
					jsonStr = localHotRank;
				} else {
					jsonStr = json.toString();
				}
				Global.hotJSONStr = jsonStr;
				oldHotJson = Global.hotJSONStr;
				showHotRank(json);
			}
		});
	}

	/**
	 * 启用和禁用排行工具栏按钮
	 * 
	 * @param enable
	 */
	protected void enableRankToolBar(boolean enable) {
		// All buttons and paging are set first, then the current mode's button is switched back
		// on. While disabled, only that button stays usable, and with rankMode IDLE no button is
		// re-enabled.
		aq.id(R.id.btnHot).enabled(enable);
		aq.id(R.id.btnPhoneList).enabled(enable);
		aq.id(R.id.btnPadList).enabled(enable);
		aq.id(R.id.btnLike).enabled(enable);
		aq.id(R.id.btnFunction).enabled(enable);
		mViewPager.setPagingEnabled(enable);
		switch (rankMode) {
		case HOT:
			aq.id(R.id.btnHot).enabled(true);
			break;
		case PHONE_LIST:
			aq.id(R.id.btnPhoneList).enabled(true);
			break;
		case PAD_LIST:
			aq.id(R.id.btnPadList).enabled(true);
			break;
		case LIKE:
			aq.id(R.id.btnLike).enabled(true);
			break;
		}
	}

	/**
	 * 获取所有排行榜数据
	 * 
	 * @param direct
	 * @param mode
	 */
	private void getAllRank(boolean direct, RANK_MODE mode) {
		// Same expiry rule as getHotRank, but the cached window is one week.
		int cacheTime = 0;
		if (direct) {
			cacheTime = -1;
		} else {
			cacheTime = CACHE_TIME;
		}
		enableRankToolBar(false);
		// The request body describes this device and its latest scores. Text fields are Base64
		// encoded, and empty hardware values are sent as empty strings.
		JSONObject json = new JSONObject();
		try {
			json.put("mid",
					Base64.MD5(HardwareJNILib.getPhoneID(mainActivity)
							.getBytes()));
			String value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_BRAND, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("brand", "");
			} else {
				json.put("brand", Base64.encode(value.getBytes()));
			}
			value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_MODEL, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("model", "");
			} else {
				json.put("model", Base64.encode(value.getBytes()));
			}
			json.put("firmware_info", Base64.encode(HardwareJNILib
					.getFirmwareInfo(mainActivity).getBytes()));
			// start, end and mytop are sent as fixed request fields. The reply is read by
			// showPhoneListRank or showPadListRank as items keyed "1" to "10" under data, plus a
			// mytop array.
			json.put("start", 1);
			json.put("end", 10);
			json.put("mytop", 1);
			// When the total equals the screen score, point, screen_point and total_point are all
			// sent as 0; otherwise the real values go out.
			if (Global.score.getTotalScore() == Global.score.getScreen()) {
				json.put("point", 0);
			} else {
				json.put("point", Global.score.getTotalScore());
			}
			json.put("point_type", "total");
			json.put("screen_resolution", String.format("%d*%d",
					Global.screenWidth, Global.screenHeight));
			json.put("app_version", HardwareJNILib.getMyVersion(mainActivity));
			value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_MANUFACTURER, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("manufacturer", "");
			} else {
				json.put("manufacturer", Base64.encode(value.getBytes()));
			}
			value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_SYS_VERSION, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("sys_version", "");
			} else {
				json.put("sys_version", value);
			}
			json.put("cpu_model", HardwareJNILib.getCPUInfo());
			json.put("cpu_frequency", HardwareJNILib.getMaxCpuFreqAsM());
			json.put("mem_size", HardwareJNILib.getHardInfoI(HardwareJNILib.DB_RAM_SIZE, mainActivity));
			json.put("store_size",
					HardwareJNILib.getTotalInternalMemorySize() / 1024 / 1024);
			json.put("cpu_core", Global.corenumber);

			json.put("lon", Global.longitude);
			json.put("lat", Global.latitude);
			// The address is encoded with Base64Util, while the other text fields use the library
			// Base64.
			json.put("addr", Base64Util.encode(Global.address.getBytes()));

			if (Global.score.getTotalScore() == Global.score.getScreen()) {
				json.put("screen_point", 0);
			} else {
				json.put("screen_point", Global.score.getScreen());
			}
			json.put("cpu_int_point", Global.score.getCpuInt());
			json.put("cpu_float_point", Global.score.getCpuFloat());
			json.put("point_2d", Global.score.getGraphic2d());
			json.put("point_3d", Global.score.getGraphic3d());
			json.put("ram_point", Global.score.getMemory());
			json.put("rom_point", Global.score.getSdInternal());
			json.put("sd_point", Global.score.getSdExt());
			json.put("db_point", Global.score.getDb());

			if (Global.score.getTotalScore() == Global.score.getScreen()) {
				json.put("total_point", 0);
			} else {
				json.put("total_point", Global.score.getTotalScore());
			}

			json.put("comefrom", 1);
			json.put("src", "pad");
			String postData = json.toString();

			// The JSON text is encrypted with the library's encodeByDES, and the token in the
			// query is derived from the same bytes. Those bytes are posted as the raw body through
			// AQuery's %entity parameter.
			byte[] src = Base64.encodeByDES(postData.getBytes());
			String url = null;
			HttpEntity entity = new ByteArrayEntity(src);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("%entity", entity);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// Only PHONE_LIST and PAD_LIST set a URL, and they differ only in action and weak
			// handler. The handler is looked up by its name string, so renaming onGotAllPhoneRank
			// or onGotAllPadRank breaks the callback.
			switch (mode) {
			case PHONE_LIST:
				url = "http://rank.service.example/rank/index.php?action=getModelRankByRangePhone&token="
						+ HttpHelper.getToken(src);
				cb.url(url).params(params).type(JSONObject.class)
						.weakHandler(this, "onGotAllPhoneRank")
						.fileCache(true).memCache(true).expire(cacheTime);
				break;
			case PAD_LIST:
				url = "http://rank.service.example/rank/index.php?action=getModelRankByRangePad&token="
						+ HttpHelper.getToken(src);
				cb.url(url).params(params).type(JSONObject.class)
						.weakHandler(this, "onGotAllPadRank").fileCache(true)
						.memCache(true).expire(cacheTime);
				break;
			}
			// A JSONException while building the body is caught, and no request is sent.
			aq.ajax(cb);
		} catch (JSONException e) {
		}
	}

	/**
	 * 获取横向排行
	 * 
	 * @param direct
	 */
	private void getLikeRank(boolean direct) {
		// Builds almost the same body as getAllRank, but without start, end and mytop and with no
		// expiry set on the callback.
		enableRankToolBar(false);
		JSONObject json = new JSONObject();
		try {
			json.put("mid",
					Base64.MD5(HardwareJNILib.getPhoneID(mainActivity)
							.getBytes()));
			String value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_BRAND, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("brand", "");
			} else {
				json.put("brand", Base64.encode(value.getBytes()));
			}
			value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_MODEL, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("model", "");
			} else {
				json.put("model", Base64.encode(value.getBytes()));
			}
			json.put("firmware_info", Base64.encode(HardwareJNILib
					.getFirmwareInfo(mainActivity).getBytes()));
			if (Global.score.getTotalScore() == Global.score.getScreen()) {
				json.put("point", 0);
			} else {
				json.put("point", Global.score.getTotalScore());
			}
			json.put("point_type", "total");
			// The resolution is always written smaller side first: a landscape screen 1280 wide by
			// 800 high is sent as 800*1280.
			if (Global.screenHeight > Global.screenWidth) {
				json.put("screen_resolution", String.format("%d*%d",
						Global.screenWidth, Global.screenHeight));
			} else {
				json.put("screen_resolution", String.format("%d*%d",
						Global.screenHeight, Global.screenWidth));
			}
			json.put("app_version", HardwareJNILib.getMyVersion(mainActivity));
			value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_MANUFACTURER, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("manufacturer", "");
			} else {
				json.put("manufacturer", Base64.encode(value.getBytes()));
			}
			value = HardwareJNILib.getHardInfoS(HardwareJNILib.DB_SYS_VERSION, mainActivity);
			if (TextUtils.isEmpty(value)) {
				json.put("sys_version", "");
			} else {
				json.put("sys_version", value);
			}
			json.put("cpu_model", HardwareJNILib.getCPUInfo());
			json.put("cpu_frequency", HardwareJNILib.getMaxCpuFreqAsM());
			json.put("mem_size", HardwareJNILib.getHardInfoI(HardwareJNILib.DB_RAM_SIZE, mainActivity));
			json.put("store_size",
					HardwareJNILib.getTotalInternalMemorySize() / 1024 / 1024);
			json.put("cpu_core", Global.corenumber);

			json.put("lon", Global.longitude);
			json.put("lat", Global.latitude);
			json.put("addr", Base64Util.encode(Global.address.getBytes()));

			if (Global.score.getTotalScore() == Global.score.getScreen()) {
				json.put("screen_point", 0);
			} else {
				json.put("screen_point", Global.score.getScreen());
			}
			json.put("cpu_int_point", Global.score.getCpuInt());
			json.put("cpu_float_point", Global.score.getCpuFloat());
			json.put("point_2d", Global.score.getGraphic2d());
			json.put("point_3d", Global.score.getGraphic3d());
			json.put("ram_point", Global.score.getMemory());
			json.put("rom_point", Global.score.getSdInternal());
			json.put("sd_point", Global.score.getSdExt());
			json.put("db_point", Global.score.getDb());

			if (Global.score.getTotalScore() == Global.score.getScreen()) {
				json.put("total_point", 0);
			} else {
				json.put("total_point", Global.score.getTotalScore());
			}

			json.put("comefrom", 1);
			json.put("src", "pad");
			String postData = json.toString();
			byte[] src = Base64.encodeByDES(postData.getBytes());
			String url = "http://rank.service.example/rank/index.php?action=getModelRankByLike&token="
					+ HttpHelper.getToken(src);
			HttpEntity entity = new ByteArrayEntity(src);
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("%entity", entity);
			AjaxCallback<JSONObject> cb = new AjaxCallback<JSONObject>();
			cb.header("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			// onGotLikeRank is bound by name as the weak handler.
			cb.url(url).params(params).type(JSONObject.class)
					.weakHandler(this, "onGotLikeRank");
			aq.ajax(cb);
		} catch (JSONException e) {
		}
	}

	/**
	 * 显示横向排行的结果
	 * 
	 * @param json
	 */
	private void showLikeRank(JSONObject json) {
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		// Saves the text of this response, then clears the list in place, so the adapter sees the
		// new rows after notifyDataSetChanged.
		oldLikeJson = json.toString();
		likeRankDataList.clear();
		topCount = 0;
		try {
			JSONObject dataObject = json.optJSONObject("data");
			JSONArray items;
			if (dataObject != null) {
				items = dataObject.getJSONArray("data");
				// Here topCount equals the number of returned items, so the header shows the real
				// count.
				topCount = items.length();
				RankData likeHeader = new RankData();
				likeHeader.setType(WORLD_RANK_TYPE.TOP);
				likeRankDataList.add(likeHeader);
				// Every row on this tab gets the local device's core count, not a value from the
				// server.
				int core = Util.getNumCores();
				for (int i = 0; i < items.length(); i++) {
					JSONObject item = items.getJSONObject(i);
					String id = item.optString("mid", "");
					String modal = Base64
							.decode(item.optString("model", ""));
					String vendor = Base64.decode(item.optString("brand", ""));
					String name = Base64.decode(item.optString("model_alias",
							""));
					// An empty model alias falls back to a name built from vendor and model.
					if (name.equals("")) {
						name = Util.getDeviceName(vendor, modal);
					}
					String os = item.optString("sys_version", "");
					String cpu = Integer.toString(item.optInt("cpu_frequency"));
					String addr = Base64
							.decode(item.optString("addr", ""));
					int deviceType = item.optInt("type", 0);
					int rank = item.optInt("rank", 0);
					int score = item.optInt("total_point", 0);
					int my = item.optInt("my", 0);
					int flag = item.optInt("flag", 0);
					int oc = item.optInt("oc", 0);
					RankData data = new RankData();
					data.setType(WORLD_RANK_TYPE.SCORE);
					data.setScore(score);
					data.setCpu(cpu);
					data.setCore(core);
					data.setId(id);
					data.setName(name);
					data.setOs(os);
					data.setRank(rank);
					data.setModal(modal);
					data.setVendor(vendor);
					data.setAddr(addr);
					data.setDeviceType(deviceType);
					data.setFlag(flag);
					data.setOverclock(oc);
					if (my == 1) {
						data.setMySelf(true);
					} else {
						data.setMySelf(false);
					}
					likeRankDataList.add(data);
				}
				// The mytop block is read only when this device has a score. getJSONArray throws
				// if it is absent, and the catch below keeps the rows already added.
				if (Global.score.getTotalScore() > 0) {
					items = dataObject.getJSONArray("mytop");
					if (items.length() > 0) {
						RankData myRankHeader = new RankData();
						myRankHeader.setType(WORLD_RANK_TYPE.AROUND);
						likeRankDataList.add(myRankHeader);
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							String id = item.optString("mid", "");
							String modal = Base64.decode(item.optString("model",
									""));
							String vendor = Base64.decode(item.optString(
									"brand", ""));
							String name = Base64.decode(item.optString(
									"model_alias", ""));
							if (name.equals("")) {
								name = Util.getDeviceName(vendor, modal);
							}
							String os = item.optString("sys_version", "");
							String cpu = Integer.toString(item.optInt("cpu_frequency"));
							String addr = Base64.decode(item.optString("addr",
									""));
							int deviceType = item.optInt("type", 0);
							int rank = item.optInt("rank", 0);
							int score = item.optInt("total_point", 0);
							int my = item.optInt("my", 0);
							int flag = item.optInt("flag", 0);
							int oc = item.optInt("oc", 0);
							RankData data = new RankData();
							data.setType(WORLD_RANK_TYPE.SCORE);
							data.setScore(score);
							data.setCpu(cpu);
							data.setCore(core);
							data.setId(id);
							data.setName(name);
							data.setOs(os);
							data.setRank(rank);
							data.setModal(modal);
							data.setVendor(vendor);
							data.setAddr(addr);
							data.setDeviceType(deviceType);
							data.setFlag(flag);
							data.setOverclock(oc);
							if (my == 1) {
								data.setMySelf(true);
							} else {
								data.setMySelf(false);
							}
							likeRankDataList.add(data);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.i(TAG, e.getMessage());
		}
		// If no top items were counted, including a parse failure before counting, the no-result
		// error with refresh is shown instead of an empty list.
		if (topCount > 0) {
			likeRankAdapter.notifyDataSetChanged();
		} else {
			showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources().getString(
					R.string.noresult));
		}
	}

	/**
	 * 显示机型排行
	 * 
	 * @param json
	 */
	private void showPhoneListRank(JSONObject json) {
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		oldPhoneListJson = json.toString();
		phoneListRankDataList.clear();
		try {
			// The TOP header is added before parsing, so the list always has at least one row.
			RankData topHeader = new RankData();
			topHeader.setType(WORLD_RANK_TYPE.TOP);
			phoneListRankDataList.add(topHeader);
			JSONObject dataObject = json.optJSONObject("data");
			if (dataObject != null) {
				JSONObject top = dataObject.optJSONObject("data");

				if (top != null) {
					// The top block is an object keyed "1" to "10", not an array, and exactly
					// those ten keys are read. If a key is absent, optJSONObject returns null and
					// the next call throws, which ends the parse with the rows built so far.
					topCount = 10;
					for (int i = 1; i < 11; i++) {
						JSONObject topItem = top
								.optJSONObject(Integer.toString(i));
						String id = topItem.optString("mid", "");

						String modal = Base64.decode(topItem.optString("model",
								""));
						String vendor = Base64.decode(topItem.optString(
								"brand", ""));
						String name = Base64.decode(topItem.optString(
								"model_alias", ""));
						String os = topItem.optString("sys_version", "");
						String addr = Base64.decode(topItem.optString("addr",
								""));
						int core = topItem.optInt("cpu_core", 0);
						int score = topItem.optInt("total_point", 0);
						int deviceType = topItem.optInt("type", 0);
						int frequency = topItem.optInt("cpu_frequency");
						int my = topItem.optInt("my", 0);
						int rank = topItem.optInt("rank", 0);
						int flag = topItem.optInt("flag", 0);
						int oc = topItem.optInt("oc", 0);
						RankData data = new RankData();
						data.setType(WORLD_RANK_TYPE.SCORE);
						data.setScore(score);
						data.setCpu(Integer.toString(frequency));
						data.setCore(core);
						data.setId(id);
						data.setName(name);
						data.setOs(os);
						data.setRank(rank);
						data.setModal(modal);
						data.setVendor(vendor);
						data.setAddr(addr);
						data.setDeviceType(deviceType);
						data.setFlag(flag);
						data.setOverclock(oc);
						// 对比自己的硬件
						if (my == 1) {
							data.setMySelf(true);
							data.setCore(Global.corenumber);
							data.setCpu(Integer.toString(maxfrequency));
							data.setOs(Build.VERSION.RELEASE);
						} else {
							data.setMySelf(false);
						}

						phoneListRankDataList.add(data);
					}
				}
				// Rows around my rank are added only when there is a local score, after an AROUND
				// header. Null entries in mytop are skipped.
				if (Global.score.getTotalScore() > 0) {
					JSONArray myItems = dataObject.optJSONArray("mytop");
					if (myItems != null && myItems.length() > 0) {
						RankData myRankHeader = new RankData();
						myRankHeader.setType(WORLD_RANK_TYPE.AROUND);
						phoneListRankDataList.add(myRankHeader);
						for (int i = 0; i < myItems.length(); i++) {
							JSONObject myItem = myItems.optJSONObject(i);
							if (myItem != null) {
								String id = myItem.optString("mid", "");
								String modal = Base64.decode(myItem.optString(
										"model", ""));
								String vendor = Base64.decode(myItem.optString(
										"brand", ""));
								String name = Base64.decode(myItem.optString(
										"model_alias", ""));
								String os = myItem.optString("sys_version", "");
								String addr = Base64.decode(myItem.optString(
										"addr", ""));
								int core = myItem.optInt("cpu_core", 0);
								int score = myItem.optInt("total_point", 0);
								int deviceType = myItem.optInt("type", 0);
								int frequency = myItem.optInt("cpu_frequency");
								int my = myItem.optInt("my", 0);
								int rank = myItem.optInt("rank", 0);
								int flag = myItem.optInt("flag", 0);
								int oc = myItem.optInt("oc", 0);
								RankData data = new RankData();
								data.setType(WORLD_RANK_TYPE.SCORE);
								data.setScore(score);
								data.setCpu(Integer.toString(frequency));
								data.setCore(core);
								data.setId(id);
								data.setName(name);
								data.setOs(os);
								data.setRank(rank);
								data.setModal(modal);
								data.setVendor(vendor);
								data.setAddr(addr);
								data.setDeviceType(deviceType);
								data.setFlag(flag);
								data.setOverclock(oc);
								if (my == 1) {
									data.setMySelf(true);
									data.setCore(Global.corenumber);
									data.setCpu(Integer.toString(maxfrequency));
									data.setOs(Build.VERSION.RELEASE);
								} else {
									data.setMySelf(false);
								}
								phoneListRankDataList.add(data);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		// The adapter is notified even after a parse failure, so whatever rows were built get
		// shown.
		phoneListRankAdapter.notifyDataSetChanged();
	}

	/**
	 * 显示平板排行
	 * 
	 * @param json
	 */
	private void showPadListRank(JSONObject json) {
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		// Mirrors showPhoneListRank but fills the tablet list. Both set topCount to 10 whenever a
		// top block exists.
		oldPadListJson = json.toString();
		padListRankDataList.clear();
		try {
			RankData topHeader = new RankData();
			topHeader.setType(WORLD_RANK_TYPE.TOP);
			padListRankDataList.add(topHeader);
			JSONObject dataObject = json.optJSONObject("data");
			if (dataObject != null) {
				JSONObject top = dataObject.optJSONObject("data");

				if (top != null) {
					topCount = 10;
					for (int i = 1; i < 11; i++) {
						JSONObject topItem = top
								.optJSONObject(Integer.toString(i));
						String id = topItem.optString("mid", "");

						String modal = Base64.decode(topItem.optString("model",
								""));
						String vendor = Base64.decode(topItem.optString(
								"brand", ""));
						String name = Base64.decode(topItem.optString(
								"model_alias", ""));
						String os = topItem.optString("sys_version", "");
						String addr = Base64.decode(topItem.optString("addr",
								""));
						int core = topItem.optInt("cpu_core", 0);
						int score = topItem.optInt("total_point", 0);
						int deviceType = topItem.optInt("type", 0);
						int frequency = topItem.optInt("cpu_frequency");
						int my = topItem.optInt("my", 0);
						int rank = topItem.optInt("rank", 0);
						int flag = topItem.optInt("flag", 0);
						int oc = topItem.optInt("oc", 0);
						RankData data = new RankData();
						data.setType(WORLD_RANK_TYPE.SCORE);
						data.setScore(score);
						data.setCpu(Integer.toString(frequency));
						data.setCore(core);
						data.setId(id);
						data.setName(name);
						data.setOs(os);
						data.setRank(rank);
						data.setModal(modal);
						data.setVendor(vendor);
						data.setAddr(addr);
						data.setDeviceType(deviceType);
						data.setFlag(flag);
						data.setOverclock(oc);
						// 对比自己的硬件
						if (my == 1) {
							data.setMySelf(true);
							data.setCore(Global.corenumber);
							data.setCpu(Integer.toString(maxfrequency));
							data.setOs(Build.VERSION.RELEASE);
						} else {
							data.setMySelf(false);
						}

						padListRankDataList.add(data);
					}
				}
				if (Global.score.getTotalScore() > 0) {
					JSONArray myItems = dataObject.optJSONArray("mytop");
					if (myItems != null && myItems.length() > 0) {
						RankData myRankHeader = new RankData();
						myRankHeader.setType(WORLD_RANK_TYPE.AROUND);
						padListRankDataList.add(myRankHeader);
						for (int i = 0; i < myItems.length(); i++) {
							JSONObject myItem = myItems.optJSONObject(i);
							if (myItem != null) {
								String id = myItem.optString("mid", "");
								String modal = Base64.decode(myItem.optString(
										"model", ""));
								String vendor = Base64.decode(myItem.optString(
										"brand", ""));
								String name = Base64.decode(myItem.optString(
										"model_alias", ""));
								String os = myItem.optString("sys_version", "");
								String addr = Base64.decode(myItem.optString(
										"addr", ""));
								int core = myItem.optInt("cpu_core", 0);
								int score = myItem.optInt("total_point", 0);
								int deviceType = myItem.optInt("type", 0);
								int frequency = myItem.optInt("cpu_frequency");
								int my = myItem.optInt("my", 0);
								int rank = myItem.optInt("rank", 0);
								int flag = myItem.optInt("flag", 0);
								int oc = myItem.optInt("oc", 0);
								RankData data = new RankData();
								data.setType(WORLD_RANK_TYPE.SCORE);
								data.setScore(score);
								data.setCpu(Integer.toString(frequency));
								data.setCore(core);
								data.setId(id);
								data.setName(name);
								data.setOs(os);
								data.setRank(rank);
								data.setModal(modal);
								data.setVendor(vendor);
								data.setAddr(addr);
								data.setDeviceType(deviceType);
								data.setFlag(flag);
								data.setOverclock(oc);
								if (my == 1) {
									data.setMySelf(true);
									data.setCore(Global.corenumber);
									data.setCpu(Integer.toString(maxfrequency));
									data.setOs(Build.VERSION.RELEASE);
								} else {
									data.setMySelf(false);
								}
								padListRankDataList.add(data);
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		padListRankAdapter.notifyDataSetChanged();
	}

	/**
	 * 点击手机排行列表按钮
	 * 
	 * @param v
	 */
	public void onPhoneList(View v) {
		// Reuses the phone list JSON kept in Global when it is present, otherwise requests it with
		// the one-week cache. Cached text that does not parse shows the error hint.
		if (rankMode != RANK_MODE.PHONE_LIST) {
			app.sendStatic("rankphone");
			currentRankView = mViews.get(TAB_PHONE_LIST);
			showHint(currentRankView, true, false, HINT_MODE.LOADING, getResources()
					.getString(R.string.loading));
			currentTab = TAB_PHONE_LIST;
			rankMode = RANK_MODE.PHONE_LIST;
			if (Global.phoneListJSONStr.equals("")) {
				getAllRank(false, RANK_MODE.PHONE_LIST);
			} else {
				try {
					JSONObject json = new JSONObject(Global.phoneListJSONStr);
					showPhoneListRank(json);
				} catch (JSONException e) {
					showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources()
							.getString(R.string.loaderror));
				}
			}
		}
	}

	/**
	 * 选择平板列表
	 * 
	 * @param v
	 */
	public void onPadList(View v) {
		// Same flow as onPhoneList, using the tablet cache string and request.
		if (rankMode != RANK_MODE.PAD_LIST) {
			app.sendStatic("rankpad");
			currentRankView = mViews.get(TAB_PAD_LIST);
			showHint(currentRankView, true, false, HINT_MODE.LOADING, getResources()
					.getString(R.string.loading));
			currentTab = TAB_PAD_LIST;
			rankMode = RANK_MODE.PAD_LIST;
			if (Global.padListJSONStr.equals("")) {
				getAllRank(false, RANK_MODE.PAD_LIST);
			} else {
				try {
					JSONObject json = new JSONObject(Global.padListJSONStr);
					showPadListRank(json);
				} catch (JSONException e) {
					showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources()
							.getString(R.string.loaderror));
				}
			}
		}
	}

	/**
	 * 更新排行触屏事件
	 * 
	 * @param view
	 */
	public void onRefresh(View view) {
		// Refresh clears the current tab's cached JSON and bypasses the cache with direct set.
		// With no network, only a toast appears and the current view stays as it is.
		if (!Util.isNetworkReady(mainActivity)) {
			Toast.makeText(mainActivity, res.getString(R.string.nonetwork2),
					Toast.LENGTH_SHORT).show();
		} else {
			showHint(currentRankView, true, false, HINT_MODE.LOADING, getResources().getString(
					R.string.loading));
			switch (rankMode) {
			case HOT:
				Global.hotJSONStr = "";
				getHotRank(true);
				break;
			case PHONE_LIST:
				Global.phoneListJSONStr = "";
				getAllRank(true, RANK_MODE.PHONE_LIST);
				break;
			case PAD_LIST:
				Global.padListJSONStr = "";
				getAllRank(true, RANK_MODE.PAD_LIST);
				break;
			case LIKE:
				Global.likeJSONStr = "";
				getLikeRank(true);
				break;
			}
			// A visible device detail panel is reloaded as well, in DIRECT mode.
			if (DeviceDetailFragment.newInstance().isVisible()) {
				DeviceDetailFragment.newInstance().onRefresh(null,
						DeviceDetailFragment.LOAD_MODE.DIRECT);
			}
		}
	}

	/**
	 * 重新加载排行榜
	 */
	public void reloadRank() {
		// Resetting to IDLE lets the on-tab method pass its guard, so the current tab is always
		// reloaded.
		rankMode = RANK_MODE.IDLE;
		switch (currentTab) {
		case TAB_HOT:
			onHot(null);
			break;
		case TAB_LIKE:
			onLike(null);
			break;
		case TAB_PHONE_LIST:
			onPhoneList(null);
			break;
		case TAB_PAD_LIST:
			onPadList(null);
			break;
		}
	}

	/**
	 * 显示文字消息
	 * 
	 * @param view
	 *            消息所在的控件
	 * @param show
	 *            显示或隐藏
	 * @param refresh
	 *            刷新按钮是否可用
	 * @param mode
	 *            信息模型
	 * @param text
	 *            信息文本
	 */
	private void showHint(View view, boolean show, boolean refresh,
			HINT_MODE mode, String text) {
		// Works on the given page view only. AQuery skips ids that this page lacks, so one routine
		// serves all four layouts.
		AQuery aq = new AQuery(view);
		// show true replaces every list with the info panel and its text. The mode then decides
		// the top panel and whether refresh is bound to onRefresh.
		if (show) {
			aq.id(R.id.rankList).gone();
			aq.id(R.id.lvListRank).gone();
			aq.id(R.id.lvLikeRank).gone();
			aq.id(R.id.pnlInfo).visible();
			aq.id(R.id.txtInfo).text(text);
			switch (mode) {
			case LOADING:
				aq.id(R.id.topPanel).visible();
				aq.id(R.id.refresh).gone();
				break;
			case ERROR:
				aq.id(R.id.topPanel).invisible();
				aq.id(R.id.refresh).clicked(this, "onRefresh");
				break;
			case INFORMATION:
				break;
			case WARNING:
				break;
			}
		} else {
			// show false hides the info panel and reveals the list for rankMode; on the hot page
			// that list is rankList.
			aq.id(R.id.pnlInfo).gone();
			aq.id(R.id.refresh).visible();
			switch (rankMode) {
			case HOT:
				aq.id(R.id.rankList).visible();
				aq.id(R.id.lvLikeRank).gone();
				aq.id(R.id.lvListRank).gone();
				break;
			case LIKE:
				aq.id(R.id.rankList).gone();
				aq.id(R.id.lvLikeRank).visible();
				break;
			case PHONE_LIST:
			case PAD_LIST:
				aq.id(R.id.rankList).gone();
				aq.id(R.id.lvListRank).visible();
				break;
			}
		}
		// The refresh flag is applied last and overrides the visibility set above. For example, an
		// ERROR call with refresh true ends with the button visible.
		if (refresh) {
			aq.id(R.id.refresh).visible();
		} else {
			aq.id(R.id.refresh).gone();
		}
	}

	/**
	 * Same flow as onPhoneList for the similar-device tab: it reuses Global.likeJSONStr when it is
	 * not empty, otherwise it posts the device request.
	 */
	public void onLike(View v) {
		if (rankMode != RANK_MODE.LIKE) {
			app.sendStatic("ranksame");
			currentRankView = mViews.get(TAB_LIKE);
			showHint(currentRankView, true, false, HINT_MODE.LOADING, getResources()
					.getString(R.string.loading));
			currentTab = TAB_LIKE;
			rankMode = RANK_MODE.LIKE;
			if (Global.likeJSONStr.equals("")) {
				getLikeRank(false);
			} else {
				try {
					JSONObject json = new JSONObject(Global.likeJSONStr);
					showLikeRank(json);
				} catch (JSONException e) {
					showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources()
							.getString(R.string.loaderror));
				}
			}
		}
	}

	/**
	 * 初始化控件，包括viewpager和adapter等
	 * 
	 * @param view
	 */
	private void initViews(View view) {

		mImageView = (ImageView) view.findViewById(R.id.img1);
		mRadioGroup = (RadioGroup) view.findViewById(R.id.toolbarRank);
		mRadioHot = (RadioButton) view.findViewById(R.id.btnHot);
		mRadioPhoneList = (RadioButton) view.findViewById(R.id.btnPhoneList);
		mRadioPadList = (RadioButton) view.findViewById(R.id.btnPadList);
		mRadioLike = (RadioButton) view.findViewById(R.id.btnLike);
		pnlRank = (LinearLayout) view.findViewById(R.id.pnlRank);
		Animation animation;
		// On first creation tabLeft is still zero, so the indicator starts at offset 0. getTabLeft
		// fills in the real offsets after layout.
		animation = new TranslateAnimation(0, tabLeft[currentTab], 0, 0);

		animation.setFillAfter(true);
		animation.setDuration(300);
		mImageView.startAnimation(animation);

		// The pager is created in code and added to pnlRank, so its id is set here rather than in
		// a layout.
		mViewPager = new TalrobexViewPager(mainActivity);
		mViewPager.setId(101);
		pnlRank.addView(mViewPager);

		mRadioGroup.setOnCheckedChangeListener(this);
		mViewPager.setOnPageChangeListener(new MyPagerOnPageChangeListener());

		aq.id(R.id.btnHot).clicked(this, "onHot");
		aq.id(R.id.btnLike).clicked(this, "onLike");
		aq.id(R.id.btnPhoneList).clicked(this, "onPhoneList");
		aq.id(R.id.btnPadList).clicked(this, "onPadList");
		aq.id(R.id.btnReturn).invisible();
		aq.id(R.id.btnFunction).clicked(this, "onRefresh")
				.image(R.drawable.menu_share);
		// 手机和平板机型排行
		phoneListRankDataList = new ArrayList<RankData>();
		padListRankDataList = new ArrayList<RankData>();
		phoneListRankAdapter = new WorldRankAdapter(mainActivity,
				phoneListRankDataList);
		padListRankAdapter = new WorldRankAdapter(mainActivity,
				padListRankDataList);
		// 横向对比排行
		likeRankDataList = new ArrayList<RankData>();
		likeRankAdapter = new WorldRankAdapter(mainActivity, likeRankDataList);
		// The four pages are inflated fresh on every initViews call, in TAB_ order. The two list
		// tabs share one layout but are separate instances.
		mViews.clear();
		mViews.add(mainActivity.getLayoutInflater().inflate(
				R.layout.hotrankview, null));
		mViews.add(mainActivity.getLayoutInflater().inflate(
				R.layout.listrankview, null));
		mViews.add(mainActivity.getLayoutInflater().inflate(
				R.layout.listrankview, null));
		mViews.add(mainActivity.getLayoutInflater().inflate(
				R.layout.likerankview, null));
		for (View mView : mViews) {
			mViewPager.removeView(mView);
		}
		// An offscreen limit equal to the page count keeps all four pages attached while swiping.
		mViewPager.setOffscreenPageLimit(mViews.size());
		mViewPager.setAdapter(new MyPagerAdapter());
		mViewPager.setCurrentItem(TAB_HOT);
		// Created on the UI thread here, so UpdateThread's messages are handled on it. START_ANIM
		// sets bar backgrounds, IN_ANIM grows each bar by one step, and END_ANIM writes the exact
		// totals and widths.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case START_ANIM:
					for (int i = 0; i < Global.hotRankList.size(); i++) {
						if (aqBars[i] != null) {
							if (Global.hotRankList.get(i).isMyPhone()) {
								aqBars[i].id(R.id.bar).background(
										R.drawable.hot_bar_my_bg);
							} else {
								aqBars[i].id(R.id.bar).background(
										R.drawable.hot_bar_bg);
							}
						}
					}
					break;
				case IN_ANIM:
					for (int i = 0; i < Global.hotRankList.size(); i++) {
						if (aqBars[i] != null) {
							// Each step adds total * 10 / 200 with integer division. For example,
							// 2000 adds 100 per step and reaches 2000 after 20 steps. 2010 also
							// adds 100 per step, so its bar stops at 2000 until END_ANIM.
							scores[i] += Global.hotRankList.get(i)
									.getTotalScore() * UPDATE_PERIOD / ANIM_PERIOD;
							aqBars[i]
									.id(R.id.txtScore)
									.text(String.format(
											res.getString(R.string.score),
											scores[i]));
							// Width is value * viewWidth / maxScore minus value * barGap /
							// maxScore, so the top entry spans viewWidth - barGap. Example:
							// viewWidth 800, barGap 150, maxScore 4000 and value 2000 give 400 -
							// 75 = 325 pixels.
							aqBars[i]
									.id(R.id.bar)
									.width(
											scores[i]
													* viewWidth
													/ maxScore
													- barGap
													* scores[i]
													/ maxScore);
						}
					}
					break;
				case END_ANIM:
					for (int i = 0; i < Global.hotRankList.size(); i++) {
						if (aqBars[i] != null) {
							aqBars[i]
									.id(R.id.txtScore)
									.text(String
											.format(res
													.getString(R.string.score),
													Global.hotRankList.get(i)
															.getTotalScore()));
							int totalScore = Global.hotRankList.get(i)
									.getTotalScore();
							aqBars[i].id(R.id.bar).width(
									totalScore * viewWidth / maxScore - totalScore
											* barGap / maxScore);
						}
					}
					// Marks that the bars have reached their final state.
					Global.hotAnim = true;
					break;
				}
				super.handleMessage(msg);
			}
		};
		// IDLE lets the reload in onResume pass the rankMode guard.
		rankMode = RANK_MODE.IDLE;
		phoneImage = getResources().getDrawable(R.drawable.phone);
		padImage = getResources().getDrawable(R.drawable.pad);
		goldMedal = getResources().getDrawable(R.drawable.medal_gold);
		silverMedal = getResources().getDrawable(R.drawable.medal_silver);
		bronzeMedal = getResources().getDrawable(R.drawable.medal_bronze);
		// Bars 1 to 11 of the hot page, matching hotRankList indices 0 to 10.
		aqBars[0] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar1));
		aqBars[1] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar2));
		aqBars[2] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar3));
		aqBars[3] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar4));
		aqBars[4] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar5));
		aqBars[5] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar6));
		aqBars[6] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar7));
		aqBars[7] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar8));
		aqBars[8] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar9));
		aqBars[9] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar10));
		aqBars[10] = new AQuery(mViews.get(TAB_HOT).findViewById(R.id.scoreBar11));
	}

	/**
	 * 热门排行请求完成后，更新UI的schedule
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void onGotHotRank(String url, JSONObject json, AjaxStatus status) {
		if (json != null) {
			Global.hotJSONStr = json.toString();
			oldHotJson = Global.hotJSONStr;
			showHotRank(json);
			showHint(mViews.get(TAB_HOT), true, true, HINT_MODE.ERROR, getResources().getString(
					R.string.loaderror));
		} else {
			showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources().getString(
					R.string.loaderror));
		}
	}

	/**
	 * 更新热门排行UI
	 * 
	 * @param json
	 */
	private void showHotRank(JSONObject json) {
		// Shows the bar list, then rebuilds Global.hotRankList from keys "1" to "10" under data.
		// When json is null, it falls back to the stored local JSON.
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		JSONObject data;
		if (json == null) {
			try {
				json = new JSONObject(localHotRank);
			} catch (JSONException e) {
			}
		}
		Global.hotRankList.clear();
		data = json.optJSONObject("data");
		String name, vendor, modal;
		if (data != null) {
			for (int i = 1; i < 11; i++) {
				json = data.optJSONObject(Integer.toString(i));
				if (json != null) {
					int cpuInt = json.optInt("cpu_int_point", 0);
					int cpuFloat = json.optInt("cpu_float_point", 0);
					int mem = json.optInt("ram_point", 0);
					int graphic2d = json.optInt("point_2d", 0);
					int graphic3d = json.optInt("point_3d", 0);
					int sdExt = json.optInt("sd_point", 0);
					int sdInternal = json.optInt("rom_point", 0);
					int db = json.optInt("db_point", 0);
					int screen = json.optInt("screen_point", 0);
					vendor = Base64
							.decode(json.optString("manufacturer", ""));
					modal = Base64.decode(json.optString("model", ""));
					name = Base64.decode(json.optString("brand_alias", ""))
							+ " "
							+ Base64.decode(json.optString("model_alias", ""));
					// Only the part scores are stored on each Score; the comparator and the bars
					// later read getTotalScore.
					Score score = new Score();
					score.setCpuFloat(cpuFloat);
					score.setCpuInt(cpuInt);
					score.setDb(db);
					score.setGraphic2d(graphic2d);
					score.setGraphic3d(graphic3d);
					score.setMemory(mem);
					score.setSdExt(sdExt);
					score.setSdInternal(sdInternal);
					score.setScreen(screen);
					if (name.equals("")) {
						name = Util.getDeviceName(vendor, modal);
					}
					score.setName(name);
					score.setMyPhone(false);
					score.setVendor(vendor);
					score.setModal(modal);
					Global.hotRankList.add(score);
				}
			}
		}
		// With a local score, the shared Global.score object itself is added, marked as my phone
		// and renamed to the imhere string. The chart can therefore hold 11 entries.
		if (Global.score.getTotalScore() > 0) {
			Global.score.setMyPhone(true);
			Global.score.setName(res.getString(R.string.imhere));
			Global.hotRankList.add(Global.score);
		}
		// Sorted highest first, so index 0 sets maxScore. An empty list or a zero top total gives
		// 1.
		Collections.sort(Global.hotRankList, new ScoreComparator());
		maxScore = Global.hotRankList.isEmpty() ? 1 : Math.max(1,
				Global.hotRankList.get(0).getTotalScore());
		animTime = 0;
		scores = new int[Global.hotRankList.size()];
		AQuery aqLine = new AQuery(mainActivity.findViewById(R.id.sideLine));
		// Exactly ten entries hide the eleventh bar and shorten the side line to 520. Any other
		// count shows that bar and sets the line to 570.
		if (aqBars[10] != null) {
			if (Global.hotRankList.size() == 10) {
				aqBars[10].invisible();
				aqLine.height(520);
			} else {
				aqBars[10].visible();
				aqLine.height(570);
			}
		}
		for (int i = 0; i < Global.hotRankList.size(); i++) {
			scores[i] = 0;
			if (aqBars[i] != null) {
				aqBars[i].id(R.id.txtName).text(
						Global.hotRankList.get(i).getName());
				TextView textName = aqBars[i].id(R.id.txtName).getTextView();
				if (textName != null) {
					textName.setTextColor(getResources().getColor(
							R.color.otherDevice));
				}
				if (Global.hotRankList.get(i).isMyPhone()) {
					aqBars[i].id(R.id.bar).background(R.drawable.hot_bar_my_bg);
				} else {
					aqBars[i].id(R.id.bar).background(R.drawable.hot_bar_bg);
				}
			}
		}
		// Every call starts a new worker. It only posts to handler, which makes all the view
		// changes.
		new Thread(new UpdateThread()).start();
	}

	/**
	 * 机型排行请求完成后，更新UI的schedule
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void onGotAllPhoneRank(String url, JSONObject json, AjaxStatus status) {
		// Re-enables the toolbar, swaps the loading panel for the list, caches the reply text in
		// Global and parses it. Toggling stackFromBottom forces a fresh list layout and always
		// ends at false. A null reply shows the error hint with refresh.
		enableRankToolBar(true);
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		if (json != null) {
			Global.phoneListJSONStr = json.toString();
			showPhoneListRank(json);
			if (!aq.id(R.id.lvListRank).getListView().isStackFromBottom()) {
				aq.id(R.id.lvListRank).getListView().setStackFromBottom(true);
			}
			aq.id(R.id.lvListRank).getListView().setStackFromBottom(false);
		} else {
			showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources().getString(
					R.string.loaderror));
		}
	}

	/**
	 * 横向排行请求完成后，更新UI的schedule
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void onGotLikeRank(String url, JSONObject json, AjaxStatus status) {
		// Same sequence as onGotAllPhoneRank, for the similar-device list and its cache string.
		enableRankToolBar(true);
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		if (json != null) {
			Global.likeJSONStr = json.toString();
			showLikeRank(json);
			if (!aq.id(R.id.lvLikeRank).getListView().isStackFromBottom()) {
				aq.id(R.id.lvLikeRank).getListView()
						.setStackFromBottom(true);
			}
			aq.id(R.id.lvLikeRank).getListView().setStackFromBottom(false);
		} else {
			showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources().getString(
					R.string.loaderror));
		}
	}

	/**
	 * 平板排行请求完成后，更新UI的schedule
	 * 
	 * @param url
	 * @param json
	 * @param status
	 */
	public void onGotAllPadRank(String url, JSONObject json, AjaxStatus status) {
		// Same sequence as onGotAllPhoneRank, for the tablet list and its cache string.
		enableRankToolBar(true);
		showHint(currentRankView, false, false, HINT_MODE.LOADING, getResources().getString(
				R.string.loading));
		if (json != null) {
			Global.padListJSONStr = json.toString();
			showPadListRank(json);
			if (!aq.id(R.id.lvListRank).getListView().isStackFromBottom()) {
				aq.id(R.id.lvListRank).getListView().setStackFromBottom(true);
			}
			aq.id(R.id.lvListRank).getListView().setStackFromBottom(false);
		} else {
			showHint(currentRankView, true, true, HINT_MODE.ERROR, getResources().getString(
					R.string.loaderror));
		}
	}

	/**
	 * 工具栏切换事件
	 * 
	 * @param group
	 * @param checkedId
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Maps each radio button to its pager page. A change of page then fires onPageSelected,
		// which slides the indicator and loads the tab.
		switch (checkedId) {
		case R.id.btnHot:// 第一页
			mViewPager.setCurrentItem(TAB_HOT);
			break;
		case R.id.btnPadList:// 第二页
			mViewPager.setCurrentItem(TAB_PAD_LIST);
			break;
		case R.id.btnPhoneList:// 第三页
			mViewPager.setCurrentItem(TAB_PHONE_LIST);
			break;
		case R.id.btnLike:// 第四页
			mViewPager.setCurrentItem(TAB_LIKE);
			break;
		}
	}

	/**
	 * 根据所在触摸屏幕宽度更新排行工具栏
	 */
	private void getTabLeft() {
		// Runs on every global layout but fills tabLeft only while tabLeft[1] is not yet positive.
		// For example, a 1200-pixel root gives a 300-pixel indicator and offsets 0, 300, 600 and
		// 900; a zero width leaves it to retry on the next layout.
		if (getView() != null && tabLeft[1] <= 0) {
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) mImageView
					.getLayoutParams();
			param.width = getView().getWidth() / 4;
			mImageView.setLayoutParams(param);
			viewWidth = getView().getWidth();
			tabLeft[0] = 0;
			tabLeft[1] = param.width;
			tabLeft[2] = param.width * 2;
			tabLeft[3] = param.width * 3;
		}
	}
}
