/*
 * Resolves a start and end entry in turn, each only if its address is still blank, using the same
 * disk-then-HTTP lookup as the single-entry task. compareAddr then trims the shared leading parts.
 * The trimmed strings go into each simplifyAddr and one onData call reports both.
 */
package com.quadador.framework.utils.gps;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

class GPSLoadRunnable2 implements Runnable {
	private GPSCache startCache;
	private GPSCache endCache;
	private IDataHandler eventHandler;
	private String diskCachePath;

	public GPSLoadRunnable2(GPSCache startCache, GPSCache endCache, IDataHandler eventHandler, String diskCachePath) {
		this.startCache = startCache;
		this.endCache = endCache;
		this.eventHandler = eventHandler;
		this.diskCachePath = diskCachePath;		
	}

	@Override
	public void run() {
		Thread.currentThread().setName(this.getClass().getSimpleName());

		if (this.startCache == null || this.startCache.url == null) {
			return;
		}
		
		String path;

		if(StringUtils.isBlank(startCache.address)){
			path = getFilePath(this.startCache.url);
			getGPSaddress(startCache, path);
		}
		
		if(StringUtils.isBlank(endCache.address)){
			path = getFilePath(this.endCache.url);
			getGPSaddress(endCache, path);
		}

		List<String> address = new ArrayList<String>();
		// compareAddr adds exactly two entries to this empty list, so indexes 0 and 1 exist.
		GPSParser.compareAddr(startCache.address, endCache.address, address);
		
		startCache.simplifyAddr = address.get(0);
		endCache.simplifyAddr = address.get(1);		
		eventHandler.onData(startCache, endCache, address.get(0), address.get(1), this);		
		address.clear();
	}

	/**
	 * Always returns null; the result reaches the caller only through gpsCache.address.
	 */
	public String getGPSaddress(GPSCache gpsCache, String path) {

		String address = FileUtil.getGPSFromDisk(path + "-addr");
		if (address == null) {
			HTTPStream store = new HTTPStream();
			String json = store.getData(gpsCache.url);
			if (json != null) {
				address = GPSParser.parserGPSAddress(json);
				if (StringUtils.isNotBlank(address)) {
					if (!FileUtil.existFile(path)) {
						FileUtil.string2File(json, path);
					}
					if (!FileUtil.existFile(path + "-addr")) {
						FileUtil.string2File(address, path + "-addr");
					}
				}
			}
		}
		// On a failed fetch the entry keeps its earlier blank address, which compareAddr treats as
		// blank.
		if (address != null) {
			setCacheAddress(address, gpsCache);

		}
		return null;
	}

	public void setCacheAddress(String address, GPSCache gpsCache) {
		gpsCache.address = address;
	}

	public String getFilePath(String url) {
		String key = FileUtil.getCacheKey(url);
		return this.diskCachePath + key;
	}

	
}
