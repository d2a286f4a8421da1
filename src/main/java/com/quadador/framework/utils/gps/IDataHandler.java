package com.quadador.framework.utils.gps;

/**
 * 
 *异步地址下载、解析代理
 * 
 */
public interface IDataHandler {

	/**
	 * 
	 * 远程地址下载成功完成数据下载、解析，同步缓存后调用
	 * 
	 * @param data
	 * 				下载完成的缓存信息(GPSCache)
	 * @param obj
	 *         		访客的句柄
	 */
	void onData(Object data, Object obj);
	
	
	/**
	 * 
	 * 根据地析结果选择地址文字备注
	 * @param startInfo
	 *             第一个位置的缓存信息
	 * @param endInfo
	 *             第二个位置的缓存信息
	 * @param firstPointAddr
	 * 				      第一个位置的显示地址
	 * @param secondPointAddr
	 * 				      第二个位置的显示地址
	 * @param obj
	 * 				      缓存
	 */
	void onData(GPSCache startInfo, GPSCache endInfo,String firstPointAddr, String secondPointAddr, Object obj);
}
