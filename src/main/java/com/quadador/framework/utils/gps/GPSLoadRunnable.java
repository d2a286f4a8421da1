/*
 * Runs one lookup for a cache entry: it reads a stored address from path plus "-addr", otherwise
 * fetches the url over HTTP and parses it. Non-blank results are written to disk as raw JSON and
 * address. It then sets cache.address and reports through eventHandler.onData.
 */
package com.quadador.framework.utils.gps;

import org.apache.commons.lang.StringUtils;

class GPSLoadRunnable implements Runnable {
	private GPSCache cache;
	private IDataHandler eventHandler;
	private String diskCachePath;


	public GPSLoadRunnable(GPSCache cache,IDataHandler eventHandler, String diskCachePath ){
		this.cache = cache;
		this.eventHandler = eventHandler;	
		this.diskCachePath = diskCachePath;
	}
	
	@Override
	public void run() {
		Thread.currentThread().setName(this.getClass().getSimpleName());

		// The handler is not called on this path.
		if(this.cache==null || this.cache.url==null){
			return;
		}
		String path = getFilePath(this.cache.url);	
		String address = FileUtil.getGPSFromDisk(path + "-addr");
		if(address!=null){
			setAddress(address);
			return;
		}
		
		HTTPStream store = new HTTPStream();
		String json = store.getData(this.cache.url);
		
		// Passes the null address on, so the cache reports unavailable.
		if(json==null){
			setAddress(address);
			return;
		}
		
		address = GPSParser.parserGPSAddress(json);
		// Blank results are not stored, so they are fetched again next time.
		if(StringUtils.isNotBlank(address)){
			if (!FileUtil.existFile(path)) {
				FileUtil.string2File(json, path);
			}
			if (!FileUtil.existFile(path + "-addr")) {
				FileUtil.string2File(address, path + "-addr");
			}
		}
		
		
		setAddress(address);	
	}
	public void setAddress(String address){
		this.cache.address = address;
		eventHandler.onData(this.cache, this);
	}

	/**
	 * Joined by plain concatenation, with no separator added.
	 */
	public String getFilePath(String url) {
		String key = FileUtil.getCacheKey(url);
		return this.diskCachePath + key;
	}	
}
