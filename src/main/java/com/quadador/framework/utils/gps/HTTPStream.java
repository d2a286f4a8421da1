/*
 * Fetches a URL with an HTTP GET through Apache HttpClient and returns the body as a string, or
 * null when the url is blank, the request fails, or the body cannot be read.
 */
package com.quadador.framework.utils.gps;

import android.util.Log;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 负责网络数据下载
 *
 */
class HTTPStream {
	
	public HTTPStream() { }

	/**
	 * 下载对应url的数据
	 * 
	 * @param url
	 *            获取网络数据的URL地址
	 * @return 下载的数据
	 */
	public String getData(String url) {

		// A blank url returns at once, before any client is built.
		if (StringUtils.isBlank(url)) {
			return null;
		}

		HttpResponse response = null;
		HttpGet getRequest = new HttpGet(url);
		
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.   
		int timeoutConnection = 60000;    //60 seconds
		// Both the connect wait and the wait for data are 60000 ms, so one stalled request can
		// hold its thread for up to a minute at each stage.
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		int timeoutSocket = 60000;    //60 seconds
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

		// A new client is built for every call, and its connection manager is shut down in the
		// finally block after the body is read.
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
		
		try {
			response = httpClient.execute(getRequest);

		} catch (ClientProtocolException e) {
			response = null;			
			Log.e("HTTPStream-image", "ClientProtocolException");
		} catch (SocketTimeoutException e) {
			response = null;
			Log.e("HTTPStream-image", "SocketTimeoutException");
			// A timeout returns at once; the other request errors reach the same null result
			// through the check below.
			return null;
		}catch (IOException e) {
			response = null;
			Log.e("HTTPStream-image", "IOException");
		}

		if (response == null)
			return null;

		HttpEntity entity = response.getEntity();
		String charset = getContentCharSet(entity);
		
		// With no charset in the Content-Type, the body is decoded as GBK.
		if (charset == null) {
			charset = "GBK";
		}
		
		try {
			return EntityUtils.toString(entity, charset);
			
		} catch (IllegalStateException e) {
			Log.e("HTTPStream-image", "IllegalStateException");
		} catch (IOException e) {
			Log.e("HTTPStream-image", "IOException");
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}
	
	/**
	 * Returns the charset parameter of the first Content-Type element, so "text/html;
	 * charset=UTF-8" gives "UTF-8"; a missing entity, header or parameter, or any exception, gives
	 * null.
	 */
	public static String getContentCharSet(final HttpEntity entity) {
		String charset = null;
		
		if (entity == null)
			return null;
		
		try {
			if (entity.getContentType() != null) {
				HeaderElement values[] = entity.getContentType().getElements();
				if (values.length > 0) {
					NameValuePair param = values[0].getParameterByName("charset");
					if (param != null) 
						charset = param.getValue();
				}
			}
		} catch (Exception ex) {
		}
		
		return charset;
	}
	

}
