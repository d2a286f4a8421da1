/*
 * Holds one geocoding lookup, its url, the resolved address, coordinates and a reference count
 * adjusted by retain and release.
 */
package com.quadador.framework.utils.gps;

class GPSCache {
	
	/**
	 * Leaves addressType null.
	 */
	public GPSCache(String address, String url, int count, String filePath, double marLon, double marLat){
		this.address = address;
		this.url = url;
		this.retainCount = count;
		this.tag = filePath;
		this.marLon = marLon;
		this.marLat = marLat;
	}
	
	public GPSCache(String address, String url, int count, String filePath, double marLon, double marLat, String addressType){
		this.address = address;
		this.url = url;
		this.retainCount = count;
		this.tag = filePath;
		this.marLon = marLon;
		this.marLat = marLat;
		this.addressType = addressType;
	}

	/**
	 * Returns the count after the change.
	 */
	public int retain() {
		return ++retainCount;
	}

	public int release() {
		return --retainCount;
	}

	/**
	 * A lookup that failed stores null, so this reports whether resolving succeeded.
	 */
	public boolean available() {
		return address != null;
	}
    /**
                  * 地标名称
     */
    public String address;
    /**
                 * 地标url
     */
    public String url;
    /**
               引用计数器
     */
    public int retainCount;
    /**
     * Set from the constructor's filePath argument.
     */
    public String tag;
    /**
     * 简化后的地址
     */
    public String simplifyAddr;
    /** 高德经度 */
    public double marLon;
    /** 高德纬度 */
    public double marLat;
    
    /**
     * 地址类型：起点or终点
     */
    public String addressType;
}
