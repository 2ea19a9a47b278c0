package com.obdera.chinaacc.jijiao.pad.player.utils;

import com.obdera.lib.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlUtils
{
	/**
	 * Returns "" when the URL cannot be parsed.
	 */
	public static String getHost(String url)
	{
		String host = "";
		try
		{
			URL urlItem = new URL(url);
			host = urlItem.getHost();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
		return host;
	}


	public static String buildSecureUrl(String sec, String url)
	{
		String sUrl = "";

		String sSec = sec + "/ssec";
		String sPhost = "";

		try
		{
			URL urlItem = new URL(url);
			sPhost = urlItem.getHost();
		} catch (MalformedURLException e)
		{
			e.printStackTrace();
		}

		if (!StringUtils.isEmpty(sPhost) && !StringUtils.isEmpty(sSec))
		{
			String sUnsec = sPhost + "/sec";
			// replaceFirst treats the host as a regex, so dots match any character. If nothing
			// matches, url comes back unchanged.
			sUrl = url.replaceFirst(sUnsec, sSec);
		}

		return sUrl;
	}
}
