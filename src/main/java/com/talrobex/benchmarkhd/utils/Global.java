/*
 * Holds app-wide state as static fields that activities, fragments and testers read and write
 * directly, with no locking or lifecycle of its own. Values last until the process ends or
 * something assigns them, which is why Host.start resets most of them before each test start.
 */
package com.talrobex.benchmarkhd.utils;

import android.content.Context;
import android.view.Menu;

import com.talrobex.benchmarkhd.entity.InfoData;
import com.talrobex.benchmarkhd.entity.Score;
import com.weibo.net.Weibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the activities, fragments and testers.
 */
public class Global {
	public enum INFO_TYPE {
		HEADER, DATA
	}

	public enum WEIBO_SOURCE {
		HOME, PK
	}

	public static Context app;

	public static int screenWidth = 0;
	public static int screenHeight = 0;
	/**
	 * Starts at 1, the same floor that Util.getNumCores keeps.
	 */
	public static int corenumber = 1;

	/**
	 * These flags mark a run in progress and which graphics test is running; Host.start sets all
	 * three back to false.
	 */
	public static boolean inBenching = false;
	public static boolean in2DBenchMode = false;
	public static boolean in3DBenchMode = false;
	public static boolean canReadTemp = false;
	public static int batTemperature = 0;
	public static List<InfoData> batteryList = new ArrayList<InfoData>();

	public static Menu menu;

	public static Score score = new Score();
	/** Results of the run under way, by case name ("CaseCPUInteger", "Case2D", "CaseSQLite"...). */
	public static Map<String, Integer> SCORE = new HashMap<String, Integer>();

	public static List<Score> hotRankList = new ArrayList<Score>();
	/**
	 * These hold the JSON text of the rank lists; an empty string means not yet loaded, which
	 * ApplicationExTest polls for on phoneListJSONStr.
	 */
	public static String hotJSONStr = "";
	public static String phoneListJSONStr = "";
	public static String padListJSONStr = "";
	public static String likeJSONStr = "";
	public static boolean hotAnim = false;

	public static String shareText = "";
	public static String weiboText = "";
	public static WEIBO_SOURCE weiboSource = WEIBO_SOURCE.HOME;
	public static Weibo sinaWeibo;
	public static Weibo sinaPKWeibo;

	public static double longitude = 0;
	public static double latitude = 0;
	public static String address = "";
}
