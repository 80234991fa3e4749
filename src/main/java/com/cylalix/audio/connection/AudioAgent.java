/*
 * Drives three classes named by a DeviceConfig through reflection. The constructor loads a config
 * class, an SDK class and a parameter class, creates a parameter object and copies the config's
 * properties into it. configureParams passes that object to the config class's doConfig, and the
 * other methods forward to same-named methods on the SDK class through ReflectUtils. When a class
 * fails to load, the constructor only prints the error and the fields stay null. configureParams
 * and transCommand both reset the SDK timeout to 3000 afterwards.
 */
package com.cylalix.audio.connection;

import android.content.Context;
import android.util.Log;

import com.cylalix.audio.config.DeviceConfig;
import com.cylalix.audio.device.util.PropertyCopier;
import com.cylalix.audio.device.util.ReflectUtils;

public class AudioAgent {
	
	private Class<?> configClass = null;
	private Class<?> sdkClass = null;
	private Class<?> paramClass = null;
	private Object paramObject = null;
	
	public AudioAgent(DeviceConfig config) {
		//加载配置中的各个类并复制参数
		try {
			configClass = Class.forName(config.getConfigClass());
			sdkClass = Class.forName(config.getTargetClass());
			paramClass = Class.forName(config.getMobileConfigClass());
			// Loads the parameter class a second time to create the instance that receives the
			// copied properties.
			Class<?> paramCls = Class.forName(config.getMobileConfigClass());
			paramObject = paramCls.newInstance();
			PropertyCopier.copyProperties(paramObject, config);
			Thread.sleep(100);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	public void initAudio() {
		ReflectUtils.invokeMethod("initAudio", sdkClass, new Object[0]);
	}
	
	public void uninitAudio() {
		ReflectUtils.invokeMethod("uninitAudio", sdkClass, new Object[0]);
	}
	
	public void initSdk() {
		Log.d("AudioAgent", "call initDovilaSDK");
		ReflectUtils.invokeMethod("initDovilaSDK", sdkClass, new Object[0]);
	}
	
	//配置参数 
	public boolean configureParams() {
		try {
			Object result = ReflectUtils.invokeMethod("doConfig", configClass, new Object[]{paramObject}, paramClass);
			if(result != null) {
				// The result goes through its string form, so both Integer 1 and "1" count as
				// success; a non-numeric value throws and the method returns false.
				if(Integer.valueOf(String.valueOf(result)) == 1) {
					Log.d("AudioAgent", "参数配置成功");
					Log.d("AudioAgent", "参数:" + paramObject.toString());
					return true;
				}
				
			}
			Log.d("AudioAgent", "参数配置失败");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Restores the 3000 timeout on every exit, including success.
			setTimeOut(3000);
		}
		
		return false;
	}
	
	//设置默认参数
	public void applyDefaultParams() {
		// Defaults: preamble length 100, ending length 100, decode amplitude threshold 3000.
		setPreLength(100);
		setEndLength(100);
		setMinAvailableAmplitude(3000);
	}
	
	public void setMaxAmpDecodeTime(long time) {
		try {
			// The long is boxed as Long and matched against a long.class parameter type.
			ReflectUtils.invokeMethod("setMaxAmpDecodeTime", sdkClass, new Object[]{time}, long.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//传输指令
	public synchronized int transCommand(byte[] command, int length, byte[] res, long timeout) {
		Log.d("AudioAgent", "call transCommand");

		try {
			// The caller's timeout is cast to int and applies only to this transfer; the finally
			// block restores 3000.
			setTimeOut((int) timeout);
			Object result = ReflectUtils.invokeMethod("transCommand", sdkClass, new Object[]{command, length, res},
					byte[].class, int.class, byte[].class);
			// A null result fails when unboxed to int, and the catch below turns it into -3.
			return (Integer) result;
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			setTimeOut(3000);
		}
		
		// -3 is returned when the reflective call or the unboxing throws.
		return -3;
	}
	
	//关闭设备
	public boolean shutdownAudio(Context context) {
		Log.d("AudioAgent", "call initDovilaSDK");
		uninitAudio();
		return true;
	}
	
	public void setEnableAmpDecode(boolean is){
		try {
			ReflectUtils.invokeMethod("setEnableAmpDecode", sdkClass, new Object[]{is}, boolean.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//是否使用命令前缀
	public void setCmdPrefix(boolean enable) {
		// Unlike setMaxAmpDecodeTime and setEnableAmpDecode, these forwarding setters catch
		// nothing, so anything ReflectUtils throws reaches the caller.
		ReflectUtils.invokeMethod("setCmdPrefix", sdkClass, new Object[]{enable}, boolean.class);
	}
	
	//是否自动检测
	public void setAutoCheck(boolean enable) {
		ReflectUtils.invokeMethod("setAutoCheck", sdkClass, new Object[]{enable}, boolean.class);
	}
	
	//解码幅度门限阈值
	public void setMinAvailableAmplitude(int amplitude) {
		ReflectUtils.invokeMethod("setMinAvailableAmplitude", sdkClass, new Object[]{amplitude}, int.class);
	}
	
	//前导长度
	public void setPreLength(int length) {
		ReflectUtils.invokeMethod("setPreLength", sdkClass, new Object[]{length}, int.class);
	}
	
	//结尾长度
	public void setEndLength(int length) {
		ReflectUtils.invokeMethod("setEndLength", sdkClass, new Object[]{length}, int.class);
	}
	
	public void changeBaudrate(int baudrate) {
		ReflectUtils.invokeMethod("changeBaudrate", sdkClass, new Object[]{baudrate}, int.class);
	}
	
	public void setPlayDelay(int delay) {
		ReflectUtils.invokeMethod("setPlayDelay", sdkClass, new Object[]{delay}, int.class);
	}
	
	public void changeSampleRate(int rate) {
		ReflectUtils.invokeMethod("changeSampleRate", sdkClass, new Object[]{rate}, int.class);
	}
	
	public void setTimeOut(int time) {
		// configureParams and transCommand also call this to put the timeout back to 3000.
		ReflectUtils.invokeMethod("setTimeOut", sdkClass, new Object[]{time}, int.class);
	}
}
