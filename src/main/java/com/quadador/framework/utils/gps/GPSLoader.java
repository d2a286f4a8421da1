/*
 * Resolves addresses for coordinate points in background tasks, caches them in memory, and shows
 * them in TextViews and through GPSLoaderHandler callbacks. Each entry is keyed by url plus a tag
 * built from its two coordinates. The global url-to-tag map holds entries only through soft
 * references, while every caller object, held weakly, keeps a set of the entries it asked for so
 * they stay alive while it does. A cache hit finishes inside loadGPS; a miss records the view in
 * gpsOrder and the handler in loadingOrder, and starts a pool task only when none is pending for
 * that entry. Results reach onData, are posted to the main looper, and updateCache fills the
 * waiting views and calls the handlers, after which owners collected by GC are swept from the
 * reference queue.
 */
package com.quadador.framework.utils.gps;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang.StringUtils;

/**
 * 网络定位类，负责网络定位数据的异步下载、解析、缓存，提供单定位、双定位异步加载服务
 *
 */
public class GPSLoader implements IDataHandler{

	/**
	 * Lazily created by getInstance; every caller shares this one loader and its maps.
	 */
	private static GPSLoader instance;
	/**
	 * Shared by all loaders; a cached pool reuses idle threads and starts a new one whenever none
	 * is idle.
	 */
	private static ExecutorService threadPool = Executors.newCachedThreadPool();
	/**
	 * Relative folder appended to the storage root; it begins and ends with '/' because init and
	 * getFilePath join paths by plain string concatenation.
	 */
	private static final String DISK_CACHE_PATH = "/quadador/gps/";
	
	/**
	 * Set once by init; a non-null value makes every later init call return at once.
	 */
	private Context context;
	private String diskCachePath;
	/**
	 * Custom folder from init(Context, String); it replaces DISK_CACHE_PATH only if set before the
	 * first init(Context) runs, since later inits return early.
	 */
	private String filePath;
	
	// 以段址的所有缓存数据，url==>tag=>SoftCacheReference<GPSCache>
	private HashMap<String, HashMap<String, CacheSoftReference>> globalGPSCache;
	// 根据调用者触发的缓存数据，对外表现为单例，支持重入
	private HashMap<WeakReference<Object>, HashSet<GPSCache>> localGPSCache;
	// 待显示的纬度数据排序
	private HashMap<TextView, GPSCache> gpsOrder;
	// 被释放的调用引用队列
	private ReferenceQueue<Object> ownerReferenceQueue;
	// 等待更新地理位置信息的缓存队列
	private HashMap<GPSCache, HashSet<GPSLoaderHandler>> loadingOrder;
	// 同步显示文本框到载入防范映射关系
	private HashMap<TextView, GPSLoaderHandler> gpsViewHandlers;
	// diskCachePath是否可用，文件磁盘缓存
	private boolean diskCacheEnabled = false;
	/**
	 * Bound to the main looper, so results posted by onData are applied on the main thread.
	 */
	private Handler dispatchHandler;
	
	/**
	 * Private so getInstance is the only way to build a loader; it only creates empty maps, and
	 * disk setup waits for init.
	 */
	private GPSLoader() {
		
		globalGPSCache = new HashMap<String, HashMap<String, CacheSoftReference>>();
		localGPSCache = new HashMap<WeakReference<Object>, HashSet<GPSCache>>();
		gpsOrder = new HashMap<TextView, GPSCache>();
		ownerReferenceQueue = new ReferenceQueue<Object>();
		loadingOrder = new HashMap<GPSCache, HashSet<GPSLoaderHandler>>();
		gpsViewHandlers = new HashMap<TextView, GPSLoaderHandler>();
		dispatchHandler = new DispatchHandler(Looper.getMainLooper());
	}

	/**
	 * 完全自定义GPSLoader的初始时，预设磁盘存放路径为SD卡根目录
	 * /quadador/gps/
	 * 
	 * @param context
	 *            上下文Context
	 * @param filePath
	 *            磁盘存放路径，注意以“/”结尾
	 */
	public void init(Context context, String filePath) {

		if (StringUtils.isNotBlank(filePath))
			this.filePath = filePath;

		this.init(context);
	}
	
	/**
	 * GPSLoader的初始化，预设磁盘存放路径为SD卡根目录
	 * /quadador/gps/
	 * 
	 * @param context
	 *            上下文Context
	 */
	public void init(Context context) {

		if (this.context != null)
			return;

		// 上下文信息
		this.context = context;

		// 设置层次目录
		String finalDir = DISK_CACHE_PATH;

		if (StringUtils.isNotBlank(filePath))
			finalDir = filePath;

		// 是否安装SDCard，sd不可用情况下测试不严谨
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {

			// With external storage mounted, a root of /mnt/sdcard and the default folder give
			// /mnt/sdcard/quadador/gps/.
			diskCachePath = Environment.getExternalStorageDirectory() + finalDir;
		} else {
			// Otherwise the same relative folder is placed under the app cache directory.
			diskCachePath = this.context.getApplicationContext().getCacheDir()
					.getAbsolutePath() + finalDir;
		}

		File file = new File(diskCachePath);
		// The mkdirs result is ignored; whether the folder exists afterwards, made now or earlier,
		// decides diskCacheEnabled.
		file.mkdirs();

		// 是否可用
		diskCacheEnabled = file.exists();
	}

	/**
	 * Synchronized so two threads cannot each create a loader on first use.
	 */
	public static synchronized GPSLoader getInstance() {
		if (instance == null)
			instance = new GPSLoader();

		return instance;
	}

	/**
	 * 设置经纬度解析类型
	 * @param parser google-->Google API;amap-->高德API,默认为高德API;
	 */
	public void setParser(String parser) {
		// Switches the parser for the whole process, because GPSParser keeps one shared instance.
		GPSParser.getInstance().setParser(parser);
	}
	
	/**
	 * 获取数据缓存路径
	 * 
	 * @return 数据缓存路径
	 */
	public String getLocalDir() {

		return diskCachePath;
	}
	
	/**
	 * 获取缓存下载的文件路径
	 * @param url
	 * @return url对应的本地文件路径
	 */
	public String getLocalFilePath(String url){
		
		// Returns "" instead of a path when disk caching is off or url is null; getFilePath makes
		// neither check.
		if (!diskCacheEnabled || url == null)
			return "";
		
		return getFilePath(url);
	}
	
	
	/**
	 * The shorter overloads pass 0,0 coordinates, which map to the tag "0.0,0.0", and null for any
	 * missing handler or address type.
	 */
	public void loadGPS(String url, TextView gpsTV, Object ownerObj) {
		
		loadGPS( url, gpsTV, ownerObj, 0, 0, null, null);
	}
	
	public void loadGPS(String url, TextView gpsTV, Object ownerObj, GPSLoaderHandler handler) {
		
		loadGPS( url, gpsTV, ownerObj, 0, 0, handler, null);
	}

	public void loadGPS(String url, TextView gpsTV, Object ownerObj, GPSLoaderHandler handler,String addressType) {
		
		loadGPS( url, gpsTV, ownerObj, 0, 0, handler, addressType);
	}
	
	public void loadGPS(String url, TextView gpsTV, Object ownerObj, double marsLongtitude, double marsLatitude) {
		
		loadGPS( url, gpsTV, ownerObj, marsLongtitude, marsLatitude, null, null);
	}
	
	public void loadGPS(String url, TextView gpsTV, Object ownerObj, double marsLongtitude, double marsLatitude, GPSLoaderHandler handler) {
		
		loadGPS( url, gpsTV, ownerObj, marsLongtitude, marsLatitude, handler, null);
	}
	
	/**
	 * 网络根据定位经纬度加载地址
	 * 
	 * @param url
	 *            请求地址
	 * @param gpsTV
	 *            显示地址文本框
	 * @param ownerObj
	 *            调用者
	 * @param marsLongtitude
	 * 			           火星坐标经度
	 * @param marsLatitude
	 * 			           火星坐标纬度
	 * @param handler 
	 * 				       同步返回结果
	 * @param addressType
	 * 					   返回地址的位置
	 */
	public void loadGPS(String url, TextView gpsTV, Object ownerObj, double marsLongtitude, double marsLatitude, GPSLoaderHandler handler, String addressType) {

		// 分类缓存
		GPSCache cacheSearch = getCache(url, getTag(marsLongtitude, marsLatitude));
		//缓存后，字段由null-->"fill"时可能不会更新
		if (cacheSearch == null 
				|| !StringUtils.equals(cacheSearch.addressType, addressType))
			cacheSearch = new GPSCache(null, url, 0, getTag(marsLongtitude, marsLatitude), marsLongtitude, marsLatitude, addressType);
		// 关联调用者
		addCache(cacheSearch, ownerObj);
		// 根据TextView，清除历史状态
		if (gpsTV != null) {
			// Drops the view's earlier pending request, so a late result for its old point cannot
			// overwrite the text set by this call.
			gpsOrder.remove(gpsTV);
			gpsViewHandlers.remove(gpsTV);
		}

		// On a hit everything finishes inside this call; the view is left as it is when
		// addressType is "fill" in any case, and commas are stripped, so "A,B" shows as "AB".
		if (cacheSearch.available()) {
			// 设置文本
			if (gpsTV != null && (cacheSearch.addressType == null || !cacheSearch.addressType.equalsIgnoreCase("fill")))
				gpsTV.setText(cacheSearch.address.replace(",", ""));
			// Here loadGPSFinish comes before updateTextViewFinish, while updateCache reports the
			// view first and the address after.
			if (handler != null) {
				// 同步显示文本框
				handler.loadGPSFinish(true, url, cacheSearch.address,cacheSearch.marLon, cacheSearch.marLat);
				if (gpsTV != null)
					handler.updateTextViewFinish(true, gpsTV, url, cacheSearch.address);
			}
		} else {
			// 等待数据回调
			if (gpsTV != null) {
				// Recorded so that updateCache can find every view waiting on this entry object.
				gpsOrder.put(gpsTV, cacheSearch);
				if (handler != null)
					gpsViewHandlers.put(gpsTV, handler);
			}
			// 对该url的请求开启异步下载
			if (!loadingOrder.containsKey(cacheSearch)) {
				// A key in loadingOrder marks a load already in flight; a repeat request for the
				// same entry only joins the handler set below, so one task runs per entry.
				loadingOrder.put(cacheSearch, new HashSet<GPSLoaderHandler>());

				// The task is handed the loader itself as its IDataHandler, together with the disk
				// folder.
				GPSLoadRunnable run = new GPSLoadRunnable(cacheSearch, this,
						diskCachePath);

				threadPool.execute(run);
			}
			// 设置回调结果
			if (handler != null)
				loadingOrder.get(cacheSearch).add(handler);
		}
		// 释放调用者资源
		clearReleasedOwnerCache();
	}

	/**
	 * The pair overloads default both points to 0,0 and leave the handler and the address type
	 * null.
	 */
	public void loadGPS(String startUrl, TextView startTV, Object startOwnerObj,String endUrl, TextView endTV, Object endOwnerObj){
		loadGPS(startUrl, startTV, startOwnerObj, 0, 0, endUrl, endTV, endOwnerObj, 0, 0, null, null);
	}

	public void loadGPS(String startUrl, TextView startTV, Object startOwnerObj,String endUrl, TextView endTV, Object endOwnerObj,GPSLoaderHandler handler){
		loadGPS(startUrl, startTV, startOwnerObj, 0, 0, endUrl, endTV, endOwnerObj, 0, 0, handler, null);
	}

	public void loadGPS(String startUrl, TextView startTV, Object startOwnerObj,String endUrl, TextView endTV, Object endOwnerObj,GPSLoaderHandler handler, String addressType){
		loadGPS(startUrl, startTV, startOwnerObj, 0, 0, endUrl, endTV, endOwnerObj, 0, 0, handler, addressType);
	}

	public void loadGPS(String startUrl, TextView startTV, Object startOwnerObj,
			double startMarsLongtitude, double startMarsLatitude,String endUrl, TextView endTV, Object endOwnerObj,
			double endMarsLongtitude, double endMarsLatitude){
		loadGPS(startUrl, startTV, startOwnerObj, startMarsLongtitude, startMarsLatitude, endUrl, endTV, endOwnerObj, endMarsLongtitude, endMarsLatitude, null, null);
	}

	/**
	 * 
	 * @param startUrl
	 * @param startTV
	 * @param startOwnerObj
	 * @param startMarsLongtitude
	 * @param startMarsLatitude
	 * @param endUrl
	 * @param endTV
	 * @param endOwnerObj
	 * @param endMarsLongtitude
	 * @param endMarsLatitude
	 * @param handler
	 */
	public void loadGPS(String startUrl, TextView startTV, Object startOwnerObj,
			double startMarsLongtitude, double startMarsLatitude,String endUrl, TextView endTV, Object endOwnerObj,
			double endMarsLongtitude, double endMarsLatitude,GPSLoaderHandler handler) {
		loadGPS(startUrl, startTV, startOwnerObj, startMarsLongtitude, startMarsLatitude, endUrl, endTV, endOwnerObj, endMarsLongtitude, endMarsLatitude, handler, null);
	}

	/**
	 * 
	 * @param startUrl
	 * @param startTV
	 * @param startOwnerObj
	 * @param startMarsLongtitude
	 * @param startMarsLatitude
	 * @param endUrl
	 * @param endTV
	 * @param endOwnerObj
	 * @param endMarsLongtitude
	 * @param endMarsLatitude
	 * @param handler
	 * @param addressType
	 */
	public void loadGPS(String startUrl, TextView startTV, Object startOwnerObj,
			double startMarsLongtitude, double startMarsLatitude,String endUrl, TextView endTV, Object endOwnerObj,
			double endMarsLongtitude, double endMarsLatitude,
			GPSLoaderHandler handler,String addressType) {
		// 分类缓存
		GPSCache startCacheInfo = getGPSCacheInfo(startUrl, startTV,
				startOwnerObj, startMarsLongtitude, startMarsLatitude,addressType);
		// Both lookups use the same addressType, and each one clears the earlier state of its own
		// view.
		GPSCache endCacheInfo = getGPSCacheInfo(endUrl, endTV,
				endOwnerObj, endMarsLongtitude, endMarsLatitude,addressType);

		// Both points must be ready for the synchronous path; if either misses, both views wait
		// for callbacks, even one whose entry is already available.
		if (startCacheInfo.available() && endCacheInfo.available()) {
			// 设置文本
			if (startTV != null && endTV != null){
				List<String> result = new ArrayList<String>();
				// compareAddr appends the start display string and then the end one, so indices 0
				// and 1 are fixed; the Google parser copies the two addresses unchanged.
				GPSParser.compareAddr(startCacheInfo.address, endCacheInfo.address, result);

				String startAddr = result.get(0);
				String endAddr = result.get(1);

				startTV.setText(startAddr);
				endTV.setText(endAddr);
			}
			if (handler != null) {
				// 同步显示文本框
				handler.loadGPSFinish(true, startUrl, startCacheInfo.address, startCacheInfo.marLon, startCacheInfo.marLat);
				handler.loadGPSFinish(true, endUrl, endCacheInfo.address, endCacheInfo.marLon, endCacheInfo.marLat);
				if (startTV != null)
					handler.updateTextViewFinish(true, startTV, startUrl, startCacheInfo.address);
				if (endTV != null)
					handler.updateTextViewFinish(true, endTV, endUrl, endCacheInfo.address);
			}
		} else {
			// 等待数据回调
			if (startTV != null) {
				gpsOrder.put(startTV, startCacheInfo);
				if (handler != null)
					gpsViewHandlers.put(startTV, handler);
			}
			if (endTV != null){
				gpsOrder.put(endTV, endCacheInfo);
				if (handler != null)
					gpsViewHandlers.put(endTV, handler);
			}
			// 对该url的请求开启异步下载
			if (!loadingOrder.containsKey(startCacheInfo) || !loadingOrder.containsKey(endCacheInfo)) {
				// A point already loading keeps the handlers waiting on it.
				if (!loadingOrder.containsKey(startCacheInfo))
					loadingOrder.put(startCacheInfo, new HashSet<GPSLoaderHandler>());
				if (!loadingOrder.containsKey(endCacheInfo))
					loadingOrder.put(endCacheInfo, new HashSet<GPSLoaderHandler>());
				// One task resolves both points together, and it starts whenever either point is
				// not yet in flight, so a point that is already loading can also be fetched again
				// by this task.
				GPSLoadRunnable2 run = new GPSLoadRunnable2(startCacheInfo, endCacheInfo,
						this, diskCachePath);
				threadPool.execute(run);
			}
			// 设置回调结果
			if (handler != null){
				// The handler joins both sets, so it gets one loadGPSFinish call for each point as
				// that point completes.
				loadingOrder.get(startCacheInfo).add(handler);
				loadingOrder.get(endCacheInfo).add(handler);
			}
		}
		// 释放调用者资源
		clearReleasedOwnerCache();
	}

	/**
	 * 
	 * @param url
	 * @param textView
	 * @param ownerObject
	 * @param marLon
	 * @param marLat
	 * @param addressType
	 * @return
	 */
	public GPSCache getGPSCacheInfo(String url, TextView textView,
			Object ownerObject, double marLon, double marLat, String addressType) {

		// 分类缓存
		GPSCache gpsCache = getCache(url, getTag(marLon, marLat));
		//缓存后，字段由null-->"fill"时可能不会更新
		if (gpsCache == null || !StringUtils.equals(gpsCache.addressType, addressType))
			gpsCache = new GPSCache(null, url, 0, getTag(marLon, marLat), marLon, marLat, addressType);
		// 关联调用者
		addCache(gpsCache, ownerObject);
		// 根据TextView，清除历史状态
		if (textView != null) {
			gpsOrder.remove(textView);
			gpsViewHandlers.remove(textView);
		}
		// The entry may be newly created and not yet available; the caller decides whether to show
		// it now or wait.
		return gpsCache;
	}

	/**
	 * 获取url对应的本地文件保存路径
	 * 
	 * @param url
	 *            远程地址
	 * @return 保存在本地的文件路径
	 */
	public String getFilePath(String url) {

		// The file name is FileUtil's key for url, placed directly in diskCachePath;
		// diskCacheEnabled is not checked here.
		return diskCachePath + FileUtil.getCacheKey(url);
	}

	/**
	 * 根据url删除本地缓存
	 * 
	 * @param url
	 */
	public void removeCachedFile(String url) {

		if (url == null)
			return;

		// Uses the same key as getFilePath, so it deletes exactly the file that path names, and
		// never a directory.
		File file = new File(diskCachePath, FileUtil.getCacheKey(url));
		if (file.exists() && file.isFile()) {
			file.delete();
		}
	}

	/**
	 * 清除本地缓存文件
	 * 
	 */
	public void clearCachedFile() {

		File file = new File(diskCachePath);

		if (file.exists() && file.isDirectory()) {
			File[] caches = file.listFiles();
			// Deletes only regular files directly inside the cache folder; subfolders and their
			// contents stay.
			for (File tmp : caches) {
				if (tmp.exists() && tmp.isFile())
					tmp.delete();
			}
		}
	}

	/**
	 * 清除所有缓存，停止所有下载
	 * 
	 */
	public void reset() {

		// stopAllLoading runs first, so views still waiting get a failed updateTextViewFinish
		// before the maps are cleared; handlers waiting on entries with no view are dropped by the
		// clear below without a call.
		stopAllLoading();
		releaseAllCache();
		loadingOrder.clear();
		gpsOrder.clear();
		gpsViewHandlers.clear();
		// With a fresh queue, references enqueued in the old one are never polled again.
		ownerReferenceQueue = new ReferenceQueue<Object>();
	}

	/**
	 * 释放指定对象上的地理信息缓存，清除GPSLoader对它们的引用关系，如没有其他对象引用这些地理信息，那么他们将被回收
	 * 
	 * @param ownerObj
	 *            释放引用的对象
	 */
	public void releaseCache(Object ownerObj) {

		if (ownerObj == null)
			return;

		WeakReference<Object> key = null;

		// Owners are matched by identity through the weak keys; an owner with no entry leaves key
		// null, which releaseLocalCache ignores.
		for (WeakReference<Object> ref : localGPSCache.keySet()) {
			if (ref.get() == ownerObj) {
				key = ref;
				break;
			}
		}

		releaseLocalCache(key);
	}

	/**
	 * 释放所有缓存
	 */
	public void releaseAllCache() {

		// Clears only the two cache maps; views and handlers still waiting stay registered in
		// gpsOrder and loadingOrder.
		localGPSCache.clear();
		globalGPSCache.clear();
	}

	/**
	 * 停止所有地理信息的获取
	 */
	public void stopAllLoading() {
		// The values are copied because updateCache removes from gpsOrder while it runs; an entry
		// shown in two views appears twice, and the second call finds nothing left to notify.
		ArrayList<GPSCache> cacheList = new ArrayList<GPSCache>(
				gpsOrder.values());

		for (GPSCache cache : cacheList) {
			loadFailedHandler(cache);
		}
	}

	/**
	 * 释放指定对象上的地理信息缓存，清除GPSLoader对它们的引用关系，如没有其他对象引用这些地理信息，那么他们将被回收
	 * 
	 * @param ref
	 *            被释放的引用
	 */
	private void releaseLocalCache(WeakReference<Object> ref) {
		if (ref == null)
			return;

		// Removing the key first makes a second release of the same reference, such as one from
		// the queue after releaseCache, stop at the null check below.
		HashSet<GPSCache> cacheSet = localGPSCache.remove(ref);

		// 缓存已被整体释放
		if (cacheSet == null)
			return;

		// Drops one retain for each entry this owner held; entries that reach zero leave the
		// global map.
		clearCacheMap(cacheSet);

		cacheSet.clear();
	}

	/**
	 * 查询已经加载的地址数据
	 * 
	 * @param url
	 *            地址对应的url
	 * @param marsLongtitude
	 *            		     火星坐标经度
	 * @param marsLatitude
	 * 			                       火星坐标纬度
	 * @return null：加载未完成或数据问题
	 */
	public String getGPSAddr(String url, double marsLongtitude, double marsLatitude) {

		GPSCache cache = getCache(url, getTag(marsLongtitude, marsLatitude));

		// null covers an unknown or collected entry as well as one whose load has not succeeded.
		if (cache != null && cache.available())
			return cache.address;

		return null;
	}

	/**
	 * 缓存地理信息
	 * 
	 * @param gpsCache
	 *            被缓存的地理信息
	 * @param ownerObj
	 *            关联的对象
	 */
	private void addCache(GPSCache gpsCache, Object ownerObj) {

		WeakReference<Object> ref = null;
		HashSet<GPSCache> localCacheSet = null;

		// 是否已有调用者，允许重入
		for (WeakReference<Object> entry : localGPSCache.keySet())
			if (entry.get() == ownerObj) {
				ref = entry;
				break;
			}

		// 添加local缓存
		if (ref == null) {
			// Registered with ownerReferenceQueue, so once the owner is collected,
			// clearReleasedOwnerCache finds this key and releases its entries.
			ref = new WeakReference<Object>(ownerObj, ownerReferenceQueue);
			localCacheSet = new HashSet<GPSCache>();
			localGPSCache.put(ref, localCacheSet);
		} else {
			localCacheSet = localGPSCache.get(ref);
		}

		// 当前node不存在添加
		if (!localCacheSet.contains(gpsCache)) {
			// Each entry is retained at most once per owner, which the single release in
			// clearCacheMap balances when that owner goes.
			localCacheSet.add(gpsCache);
			gpsCache.retain();
		}

		// 添加global级缓存
		HashMap<String, CacheSoftReference> tagsMap;
		// The url bucket is created on first use; the structure is url, then tag, then a soft
		// reference to the entry.
		if (!globalGPSCache.containsKey(gpsCache.url)) {
			tagsMap = new HashMap<String, CacheSoftReference>();
			// 注意迭代渲染次序问题,是否要保持插入的迭代次序
			globalGPSCache.put(gpsCache.url, tagsMap);
		} else {
			tagsMap = globalGPSCache.get(gpsCache.url);
		}

		// An existing tag is kept, so a second entry object for the same url and tag, such as one
		// built for another addressType, is tracked by its owner but not stored globally.
		if (!tagsMap.containsKey(gpsCache.tag)) {
			CacheSoftReference softRef = new CacheSoftReference(gpsCache,
					ownerReferenceQueue, gpsCache.url);
			tagsMap.put(gpsCache.tag, softRef);
		}
	}

	/**
	 * 查询缓存
	 * 
	 * @param url
	 * @param tag
	 * @return
	 */
	private GPSCache getCache(String url, String tag) {
		CacheSoftReference softRef;
		HashMap<String, CacheSoftReference> tagsMap;

		if (!globalGPSCache.containsKey(url))
			return null;
		else
			tagsMap = globalGPSCache.get(url);

		if (!tagsMap.containsKey(tag))
			return null;
		else
			softRef= tagsMap.get(tag);

		// Returns null when the url or tag is unknown, or when the soft reference has been cleared
		// under memory pressure.
		return softRef.get();
	}

	/**
	 * 根据经纬度生成tag
	 * 
	 * @param marsLongtitude
	 * 			             火星坐标经度
	 * @param marsLatitude
	 * 			             火星坐标纬度
	 * @return tag
	 */
	private String getTag(double marsLongtitude, double marsLatitude) {

		// Both zero gives the fixed tag "0.0,0.0"; otherwise %f keeps six decimals, so under a '.'
		// decimal locale 116.4 and 39.9 give "116.400000,39.900000", and points that agree to six
		// decimals share one tag.
		if (marsLongtitude == 0 && marsLatitude == 0)
			return "0.0,0.0";

		return String.format("%f,%f", marsLongtitude, marsLatitude);
	}

	/**
	 * 清除已经被GC回收的调用者，请在每次更新缓存时调用
	 */
	@SuppressWarnings("unchecked")
	private void clearReleasedOwnerCache() {

		// Drains the whole queue without blocking; poll returns null once it is empty.
		Reference<? extends Object> ref;

		// 队列中也可能有被回收的CacheSoftReference，只处理调用者的弱引用
		while ((ref = ownerReferenceQueue.poll()) != null)
			if (ref instanceof WeakReference)
				releaseLocalCache((WeakReference<Object>) ref);
	}

	/**
	 * 清除需要回收的GPSCache，如果总引用为0，那么从global cache中删除
	 * 
	 * @param gpsCacheSet
	 */
	private void clearCacheMap(Set<GPSCache> gpsCacheSet) {

		HashMap<String, CacheSoftReference> tagsMap;

		for (GPSCache cache : gpsCacheSet) {
			// 释放当前url的所有
			if ((cache.release() == 0)) {
				// When release() returns 0, the tag entry is dropped, and the url entry too once
				// it has no tags left. A cache the global map does not hold leaves the entry of
				// the one it holds.
				tagsMap = globalGPSCache.get(cache.url);
				if (tagsMap == null || tagsMap.get(cache.tag) == null || tagsMap.get(cache.tag).get() != cache)
					continue;
				tagsMap.remove(cache.tag);

				if (!tagsMap.keySet().iterator().hasNext())
					globalGPSCache.remove(cache.url);
			}
		}
	}

	/**
	 * 远程数据下载完成
	 * 
	 * @param cache
	 *            输入输出缓存信息
	 * @param firstPointAddr
	 *            地址
	 * @param flag
	 *            是否显示secondPointAddr
	 * @param secondPointAddr
	 *            文本框显示的地址
	 */
	private void loadCompleteHandler(GPSCache cache, String firstPointAddr,
			boolean flag, String secondPointAddr) {

		updateCache(cache, firstPointAddr, flag, secondPointAddr);
	}

	/**
	 * 远程数据下载完成
	 * 
	 * @param cache
	 *            输入输出缓存信息
	 */
	private void loadCompleteHandler(GPSCache cache, String address) {

		updateCache(cache, address);
	}

	/**
	 * 远程数据下载失败
	 * 
	 * @param cache
	 *            输入/输出缓存信息
	 */
	private void loadFailedHandler(GPSCache cache) {

		// Failure is a null address: updateCache leaves cache.address as it was and reports false
		// to every view and handler waiting on this entry.
		updateCache(cache, null);
	}

	private void updateCache(GPSCache cache, String address) {

		updateCache(cache, address, false, null);
	}

	private void updateCache(GPSCache cache, String firstPointAddr,
			boolean flag, String secondPointAddr) {

		// 设置缓存信息
		if (firstPointAddr != null)
			cache.address = firstPointAddr;

		// 根据需要回到TextView
		for (Iterator<TextView> iter = gpsOrder.keySet().iterator(); iter
				.hasNext();) {
			// Views are matched by identity with this entry object, so a view re-pointed by a
			// later loadGPS no longer matches.
			TextView tx = iter.next();
			// 对应的TextView
			if (gpsOrder.get(tx) == cache) {
				// Removing through the iterator keeps the loop valid, and the view is notified
				// only once before it stops waiting.
				iter.remove();
				if (firstPointAddr != null)
					tx.setText(firstPointAddr.replace(",", ""));
				// With flag set and a second string given, this setText replaces the first one, so
				// the view shows the display string as given, commas included.
				if (flag && secondPointAddr != null)
					tx.setText(secondPointAddr);

				// The view's handler leaves with it; success is reported as firstPointAddr being
				// non-null.
				GPSLoaderHandler delegate = gpsViewHandlers.remove(tx);
				if (delegate != null)
					delegate.updateTextViewFinish(
							firstPointAddr != null, tx,
							cache.url, cache.address);
			}
		}

		// 地址回调
		HashSet<GPSLoaderHandler> delegates = loadingOrder.remove(cache);

		// No handler set means this entry was already delivered, reset, or had no handlers
		// waiting.
		if (delegates == null)
			return;

		for (GPSLoaderHandler delegate : delegates) {
			if (delegate == null)
				continue;

			delegate.loadGPSFinish(firstPointAddr != null,
					cache.url, cache.address, cache.marLon, cache.marLat);
		}

		delegates.clear();
	}

	/**
	 * Soft reference to an entry that also keeps its url; it is registered with
	 * ownerReferenceQueue, where clearReleasedOwnerCache skips it because it is not a
	 * WeakReference.
	 */
	private class CacheSoftReference extends SoftReference<GPSCache> {

		private String key = "";

		public CacheSoftReference(GPSCache gpsCache,
				ReferenceQueue<Object> ownerReferenceQueue, String key) {
			super(gpsCache, ownerReferenceQueue);
			this.key = key;
		}

	}
	
	@Override
	public void onData(Object gpsCache, Object thisObj) {
		// Message 1 carries one finished entry to DispatchHandler, so cache updates, view text and
		// callbacks happen on the main looper.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = gpsCache;
		
		dispatchHandler.sendMessage(msg);
		
	}
	
	@Override
	public void onData(GPSCache startInfo, GPSCache endInfo,String firstPointAddr, String secondPointAddr, Object thisObj) {

			GPSCacheBody body = new GPSCacheBody();
			
			body.startCache = startInfo;
			body.endCache = endInfo;
			
			body.startAddr = firstPointAddr;
			body.endAddr = secondPointAddr;
			
			Message msg = new Message();
			// Message 2 bundles both entries and their display strings, so the pair is handled
			// together on the main looper.
			msg.what = 2;
			msg.obj = body;
			
			dispatchHandler.sendMessage(msg);
	}

		
		/**
		 * Payload for message 2; its fields are set once in onData and read only in handleMessage.
		 */
		private class GPSCacheBody{
			public GPSCache startCache;
			public GPSCache endCache;
			public String startAddr;
			public String endAddr;
		}

			private class DispatchHandler extends Handler{
				
				public DispatchHandler(Looper myLooper) {
					super(myLooper);
				}

				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						GPSCache cache = (GPSCache)msg.obj;
		  					// A non-null address counts as success; otherwise the failure is
		  					// logged with the url, and every waiter gets false.
		  					if (cache.address != null)
		  						loadCompleteHandler(cache, cache.address);
		  					else {

								Log.i("GPSLoader","load gps fail:"+((cache.url == null)? "url is null" : cache.url));
		  						loadFailedHandler(cache);								
							}
						break;
						//代表存在两个地址
					case 2:
								final GPSCacheBody body = (GPSCacheBody)msg.obj;
								
								final GPSCache startCache = body.startCache;
								final GPSCache endCache = body.endCache;
								final String firstPoint = body.startAddr;

								final String secondPoint = body.endAddr;
		
								// Each point is judged by its display string: a null string fails
								// that point even if its address is set, while a non-null one
								// still reports success only when startCache.address is non-null,
								// since that address is passed on as firstPointAddr.
								if (firstPoint != null) {
									loadCompleteHandler(startCache,startCache.address,true,firstPoint);
								}else {
									loadFailedHandler(startCache);
								}
								
								// The end point is handled after the start point and on its own,
								// so one point can succeed while the other fails.
								if (secondPoint != null) {
									loadCompleteHandler(endCache,endCache.address,true,secondPoint);
								} else {
									loadFailedHandler(endCache);
								}			

						break;
					default:
						break;
					}
			}
		}
}
