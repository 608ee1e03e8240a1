/*
 * Opens an HttpURLConnection for a URL and picks the route from the connectivity state. A
 * connected Wi-Fi network gets a direct connection. A connected mobile network goes through the
 * system default HTTP proxy when one is set. Anything else connects directly. connect prints any
 * failure and returns null, which callers must check. getApnName reports the active network's
 * extra info in upper case, or "NO".
 */
package net.jalvovia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class ConnectionFactory
{

	private static Uri apnUri = Uri.parse("content://telephony/carriers");

	private static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	/**
	 * 生成conection
	 * 
	 * @param context
	 * @param url
	 * @return HttpURLConnection
	 */
	public static HttpURLConnection connect(Context context, URL url)
	{
		// Any exception is printed and turned into a null result instead of propagating, including
		// a null connectivity service, which fails on the first call.
		try
		{
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.isAvailable() && info.isConnected())
			{
				return (HttpURLConnection) url.openConnection();
			}

			info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null && info.isAvailable() && info.isConnected())
			{
				return connectViaProxy(context, url);
			}

			return (HttpURLConnection) url.openConnection();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	private static HttpURLConnection connectViaProxy(Context context, URL url)
			throws IOException
	{
		getApnName(context);

		String proxyHost = Proxy.getDefaultHost();

		// Without a default proxy host, this falls back to the direct connection below.
		if (proxyHost != null)
		{
			// The system proxy is an HTTP proxy for http and https alike (https goes through it
			// by CONNECT).
			java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP,
					new InetSocketAddress(Proxy.getDefaultHost(), Proxy
							.getDefaultPort()));
			return (HttpURLConnection) url.openConnection(proxy);
		}

		return (HttpURLConnection) url.openConnection();
	}

	public static String getApnName(Context context)
	{
		// Starts as "no" and is reset to it when the network has no extra info, so the result is
		// never null and reads "NO" in that case.
		String apnName = "no";
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try
		{
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.isAvailable())
			{
				apnName = info.getExtraInfo();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		if (apnName == null)
			apnName = "no";

		return apnName.toUpperCase();
	}

}
