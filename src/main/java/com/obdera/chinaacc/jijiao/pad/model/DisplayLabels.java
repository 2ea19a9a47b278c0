package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 发现页的四个链接地址（<url1> 到 <url4>）
 */
public class DisplayLabels {

	/** <url1> */
	public String title;

	/** <url2> */
	public String subtitle;

	/** <url3> */
	public String summary;

	/** <url4> */
	public String footer;
}
