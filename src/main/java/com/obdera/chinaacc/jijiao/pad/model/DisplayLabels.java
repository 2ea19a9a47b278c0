package com.obdera.chinaacc.jijiao.pad.model;

/**
 * 发现页的四个链接地址（<url1> 到 <url4>）
 */
public class DisplayLabels {

	/** <url1> */
	public String url1;

	/** <url2> */
	public String url2;

	/** <url3> */
	public String url3;

	/** <url4> */
	public String url4;
}
