/*
 * Plain holder of three public fields with no behavior.
 */
package com.talrobex.benchmarkhd.entity;

public class SinaWeiboConfig {
	/** 授权码 **/
	public String accessToken;
	/** 授权到期时间 **/
	public int expireTime;
	/** 最近一次分享时间 **/
	public long lastAccessTime;
}
