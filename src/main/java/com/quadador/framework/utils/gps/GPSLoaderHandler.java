package com.quadador.framework.utils.gps;

import android.widget.TextView;

/**
 * 
 * 异步下载geo地址代理
 * 
 *
 */
public interface GPSLoaderHandler {
	
	/**
	 * 下载geo地址完成的代理，确保该方法在主线程中运行
	 * 
	 * @param flag
	 * 				TRUE:加载成功  FALSE:加载失败
	 * @param url 
	 * 				被下载的url
	 * @param address
	 * 				解析后的geo地址 
	 * @param marsLon
	 * 			         火星坐标经度
	 * @param marsLat
	 *              	 火星坐标纬度
	 */
	public void loadGPSFinish(boolean flag, String url, String address, double marsLon, double marsLat);
	
	/**
	 * ,加载了geo地址的文本框,同时更新的代理，确保该方法在主线程中运行
	 * 
	 * @param flag
	 * 				TRUE:加载成功  FALSE:加载失败
	 * @param tv
	 * 				加载了geo地址的文本框
	 * @param url 
	 * 				被下载的url
	 * @param address
	 *				 解析后的geo地址 
	 */
	public void updateTextViewFinish(boolean flag, TextView tv, String url, String address);
}
