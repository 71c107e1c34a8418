package com.talrobex.benchmarkhd;

/** 
 * The manifest class contains manifest constants.
 */
public final class Manifest
{
	/** The permission class contains constants of the used Android permissions. */
	public static final class permission
	{
		/**
		 * Android permission name string for the Baidu location service.
		 */
		public static final String BAIDU_LOCATION_SERVICE = "android.permission.BAIDU_LOCATION_SERVICE";
	}
}
