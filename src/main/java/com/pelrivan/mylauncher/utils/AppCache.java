/*
 * Gives static, typed get and put methods over the shared CacheManager for fixed cache keys: a
 * password seed in the disk region, the current gesture in the memory region, and the saved
 * gesture list in the disk region. Each getter casts whatever the manager holds under its key back
 * to the expected type. setAppContext both keeps the application context for getAppContext and
 * hands it to the cache manager.
 */
package com.pelrivan.mylauncher.utils;

import android.content.Context;

import com.android.util.cache.CacheKey;
import com.android.util.cache.CacheManager;
import com.android.util.cache.CacheRegion;
import com.pelrivan.mylauncher.models.GestureObj;

import java.io.Serializable;
import java.util.List;

/**
 * 应用程序配置信息缓存管理类，该类主要包含应用程序的各种配置信息的缓存
 */
public class AppCache {

	/**
	 * 缓存管理器
	 */
	private static CacheManager cacheManager = CacheManager.getInstance();

	/**
	 * 应用程序的上下文环境
	 */
	private static Context appContext;


	/**
	 * 设备像素密度缓存，存于内存中
	 */
	private static final CacheKey
			deviceDensityMemoryCache = new CacheKey("device_density_memory",
			CacheRegion.MEMORY);

	/**
	 * 设备像素密度缓存，存于磁盘中
	 */
	private static final CacheKey
			deviceDensityDiskCache = new CacheKey("device_density_disk",
			CacheRegion.DISK);



	/*
	 * 密码管理器盐值缓存，存于磁盘中
	 */
	private static final CacheKey
			passwordSeedCache = new CacheKey("password_seed",
			CacheRegion.DISK);



	/**
	 * 当前手势缓存，存于内存中
	 */
	private static final CacheKey
			currentGestureMemoryCache = new CacheKey("current_gesture",
			CacheRegion.MEMORY);

	/**
	 * 手势列表缓存，存于磁盘中
	 */
	private static final CacheKey
			gestureListDiskCache = new CacheKey("current_gesture",
			CacheRegion.DISK);

	/**
	 * 获得当前密码管理器盐值
	 * 
	 * @return 当前密码管理器盐值
	 */
	public static String getPasswordSeed() {
		// The stored object is cast to String, so anything else put under this key throws
		// ClassCastException here.
		return (String) cacheManager.get(passwordSeedCache);
	}

	/**
	 * 设置当前密码管理器Seed对象
	 * 
	 * @param passwordSeed
	 *            密码管理器Seed
	 */
	public static void setPasswordSeed(String passwordSeed) {
		cacheManager.put(passwordSeedCache, passwordSeed);
	}

	/**
	 * 获得当前手势
	 * 
	 * @return 当前手势
	 */
	public static GestureObj getCurrentGesture() {
		// Reads the memory-region key, so this gesture is separate from the list kept on disk by
		// saveGestures.
		return (GestureObj) cacheManager.get(currentGestureMemoryCache);
	}

	/**
	 * 设置当前请求的手势
	 * 
	 * @param gestureObj
	 *            当前请求的手势对象
	 */
	public static void setCurrentGesture(GestureObj gestureObj) {
		cacheManager.put(currentGestureMemoryCache, gestureObj);
	}

	/**
	 * 获取应用程序上下文环境
	 * 
	 * @return 应用程序上下文环境
	 */
	public static Context getAppContext() {
		return appContext;
	}

	/**
	 * 设置应用程序的上下文环境
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void setAppContext(Context context) {
		appContext = context;
		// The cache manager receives the same context that getAppContext later returns.
		cacheManager.setContext(context);
	}

	/**
	 * 保存所有Gesture到磁盘中
	 * 
	 * @param list
	 *            Gesture的List列表
	 */
	public static void saveGestures(List<GestureObj> list) {
		// The cast needs a list type that implements Serializable, such as ArrayList; any other
		// list type throws ClassCastException here.
		cacheManager.put(
				gestureListDiskCache, (Serializable) list);
	}

	/**
	 * 从磁盘中加载Gesture列表
	 * 
	 * @return Gesture列表
	 */
	public static List<GestureObj> loadGestures() {
		// Unchecked cast: the elements are not checked here, so a wrong element type only fails
		// when a caller reads an item.
		return (List<GestureObj>) cacheManager.get(
				gestureListDiskCache);
	}
}
