package com.newland.swiper;

import android.content.Context;
import com.a.reader.DeviceReader.SwiperListener;
import com.a.reader.DeviceReader.SwiperStatus;

/**
 * 此类提供读卡器的一些公共接口
 */
public abstract class SwiperBase {
	// * 结果:失败
	public static final int resultFailure        = -1;
	// * 结果:不支持
	public static final int resultNotSupported   = -2;
	// * 结果:取消
	public static final int resultCancelled      = -3;
	
	/** SwiperBase 类实例 */
	private static SwiperBase instance;
	/** 当前库版本 */
	public static final String libVersion = "ME11_20141031";
	
	/**
	 * <p>
	 * 返回 SwiperBase 类的实例, 参数不同时先停止工作再更新参数
	 * </p>
	 * @param context 应用程序的context
	 * @param config 设置 SwiperBase 类的参数, 见 SwiperListener 的说明.
	 * @return 返回实例
	 */
	protected static SwiperBase getInstance(Context context, SwiperListener config) {
		// The outer check is unsynchronized and the field is not volatile, so another thread may
		// not see a just-created instance.
		if(instance == null) {
			synchronized(SwiperBase.class) {
				if(instance == null) {
					instance = new SwiperController(context, config);
				}
			}
		} else {
			// A differing config stops the running instance first, so work under the old config
			// ends before the new one is applied; getConfig here returns null unless a subclass
			// overrides it, which would make equals throw.
			if(!instance.getConfig().equals(config)) {
				instance.stop();
				instance.setConfig(config);
			}
		}
		return instance;
	}

    /**
     * 释放实例
     */
    public void release() {
        this.stop();
        // Clears the shared instance even when called on another object, so the next getInstance
        // builds a fresh SwiperController.
        instance = null;
    }

	/**
	 * 设置读卡器的工作模式
	 * @param model 模式
	 */
	public abstract void setMode(int model);
	
	/**
	 * 设置 SwiperBase 实例的参数
	 * @param config 参数
	 */
	protected void setConfig(SwiperListener config) {}
	
	/**
	 * 处理 Swiper 返回的数据
	 * @param data 数据
	 */
	public abstract boolean processData(byte[] data);
	
	/**
	 * 获取读卡器状态
	 * @return 读卡器状态
	 */
	public abstract SwiperStatus getState();
	
	/**
	 * 开始工作
	 */
	public abstract void start();
	
	/**
	 * 结束工作
	 */
	public abstract void stop();

	/**
	 * 是否就绪
	 */
	public abstract boolean isReady();
	/**
	 * 获取 SwiperBase 的初始化参数
	 * @return 初始化参数
	 */
	protected SwiperListener getConfig() {return null;}
}
