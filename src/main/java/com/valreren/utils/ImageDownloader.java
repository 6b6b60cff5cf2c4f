/*
 * Fetches image bytes over HTTP or HTTPS with one shared Apache HttpClient, built on first use and
 * released by shutdownClient. downloadImage returns the body only for status 200 and null on any
 * other status or error. It reports errors through c.a with one code per exception kind. A call
 * after shutdownClient builds a new client.
 */
package com.valreren.utils;

import android.content.Context;

import com.a.a.c;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public final class ImageDownloader {

	/**
	 * Uses a thread-safe connection manager so several threads can share the client.
	 */
	private static HttpClient httpClient = null;

	/**
	 * Shuts down the pool and clears the field, so the next download creates a fresh client.
	 */
	public static void shutdownClient() {
		if (httpClient != null) {
			ClientConnectionManager mgr = httpClient.getConnectionManager();
			if(mgr != null)
				mgr.shutdown();
			httpClient = null;
		}
	}

	public static byte[] downloadImage(Context context, final String url) {
		try {
			final HttpGet request = new HttpGet(url);
			// Only one download creates the shared client.
			synchronized (ImageDownloader.class) {
				if (httpClient == null) {
					final HttpParams httpParams = new BasicHttpParams();
					HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
					// Waits at most 2000 ms for a pooled connection, 5000 ms to connect and 2000
					// ms between reads.
					ConnManagerParams.setTimeout(httpParams, 2000);
					HttpConnectionParams.setSoTimeout(httpParams, 2000);
					HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
					SchemeRegistry schemeRegistry = new SchemeRegistry();
					schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
					schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
					ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
					httpClient = new DefaultHttpClient(cm, httpParams);
				}
			}
			HttpResponse response = httpClient.execute(request);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				return EntityUtils.toByteArray(response.getEntity());
			} else {
				// Aborting a non-200 response drops the unread body so its connection is released.
				request.abort();
			}
		} catch (ClientProtocolException e) {
			c.a(context, "downloadimg_e1");
		} catch (IOException e) {
			c.a(context, "downloadimg_e2");
		} catch (Exception e) {
			c.a(context, "downloadimg_e3");
		}
		return null;
	}

}
