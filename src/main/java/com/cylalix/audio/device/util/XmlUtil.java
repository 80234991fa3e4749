/*
 * Reads SDK descriptions from an XML asset and turns them into DeviceConfig entries.
 * parseSdkConfig builds one TargetInfo per <sdk> element. loadAllConfigInfo passes that list
 * through reflective getAllConfigInfo calls on each SDK's config class, and appendDefaultSdks adds
 * bare entries for default SDKs. prepareDefaultModel and findByDeviceType then pick one config
 * from the combined list. Parsing must run first, because both the loading and the appending steps
 * take its result.
 */
package com.cylalix.audio.device.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import com.cylalix.audio.config.DeviceConfig;
import com.cylalix.audio.config.TargetInfo;

public class XmlUtil {
	
	
	/**
	 * Name of the asset file that parseSdkConfig opens.
	 */
	private static String configFileName = "config.xml";
		
	
	/**********************************************************************************************************************
	 * 根据Node求值
	 * 
	 * @param node
	 *            ：目标 Node
	 * @return node 的值
	 ***********************************************************************************************************************/
	private static String getTextValue(Node node) {
		// Returns the first text child with space characters removed, so " a b " becomes "ab".
		// Tabs and newlines stay. Returns null when there is no text child.
		NodeList mobNodes = node.getChildNodes();
		if (mobNodes != null) {
			for (int j = 0; j < mobNodes.getLength(); j++) {
				Node value = mobNodes.item(j);
				if ("#text".equals(value.getNodeName())) {
					return value.getNodeValue().replace(" ", "");
				}
			}
		}
		return null;
	}
	
	
	/**********************************************************************************************************************
	 * 添加有默认配置的 SDK
	 * 
	 * @param appIds
	 *            ：通过 config.xml 读取的 SDK 信息列表
	 * @param deviceConfigs
	 *            ：已有的设备配置列表
	 * @return 最终所有的设备配置
	 ***********************************************************************************************************************/
	public static List<DeviceConfig> appendDefaultSdks(Context context,
			List<TargetInfo> appIds, List<DeviceConfig> deviceConfigs) {
		// A null config list gives null. Otherwise the same list is extended in place and
		// returned.
		if (deviceConfigs == null) {
			return null;
		}
		DeviceConfig config = null;
		for (int i = 0; i < appIds.size(); i++) {
			TargetInfo m = appIds.get(i);
			// Each default SDK gets an entry carrying only class names and the default flag. No
			// PCM parameters are set on it.
			if (m.isDefaultSdk()) {
				config = new DeviceConfig();
				config.setTargetClass(m.getTarget());
				config.setConfigClass(m.getSourceDevice());
				config.setDefaultSdk(m.isDefaultSdk());
				config.setMobileConfigClass(m.getOutputDevice());
				deviceConfigs.add(config);
			}
		}
		return deviceConfigs;
	}
	
	/**********************************************************************************************************************
	 * 将每个来源对象的值拷贝到新的设备配置中，并加入结果列表
	 * 
	 * @param result
	 *            ：结果列表
	 * @param mic
	 *            ：数值来源列表
	 ***********************************************************************************************************************/
	private static void addEntries(List<DeviceConfig> result, List<?> mic,
			TargetInfo info, Class<?> cls, int needCompensation) {
		Object m;
		DeviceConfig config;
		// Makes one new DeviceConfig per source object. The copied values are then overridden by
		// the SDK's class names and flag.
		for (int i = 0; i < mic.size(); i++) {
			m = mic.get(i);
			config = new DeviceConfig();
			PropertyCopier.copyProperties(config, m);
			config.setTargetClass(info.getTarget());
			config.setConfigClass(cls.getName());
			config.setDefaultSdk(info.isDefaultSdk());
			config.setMobileConfigClass(info.getOutputDevice());
			// The mode value the caller passes (3 or 0) is stored as the baudrate, which tells
			// which query produced the entry.
			config.setBaudrate(needCompensation);
			result.add(config);
		}
	}
	
	/**********************************************************************************************************************
	 * 解析 assets 目录下的配置文件，读取其中每个 <sdk> 节点的配置：
	 * <package>、<defaultSDK>（为默认配置的 SDK）、<target>、<config>、<mobileConfig>
	 * 
	 * @param context
	 *            Activity 或 Service 等的上下文
	 * @return 自定义类型数据 List<TargetInfo> 的列表
	 ***********************************************************************************************************************/
	public static List<TargetInfo> parseSdkConfig(Context context) {
		// Parse and I/O failures are only printed, so the caller receives whatever TargetInfo
		// entries were added before the failure, possibly none.
		Log.d("XmlUtil", "开始解析sdkConfig.xml");
		List<TargetInfo> devices = new ArrayList<TargetInfo>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dt = db.parse(com.cylalix.bluetooth.manage.util.AssetUtil.openAsset(context.getAssets(),
					configFileName));
			Element element = dt.getDocumentElement();
			NodeList sdkRootNodes = element.getChildNodes();
			// Only direct children of the root named "sdk" are used. Other elements and text nodes
			// between them are skipped.
			for (int i = 0; i < sdkRootNodes.getLength(); i++) {
				Node sdk = sdkRootNodes.item(i);
				String sdkName = sdk.getNodeName();
				if (sdkName == null || !sdkName.equals("sdk")) {
					continue;
				}
				NodeList configArr = sdk.getChildNodes();
				TargetInfo info = new TargetInfo();
				for (int k = 0; k < configArr.getLength(); k++) {
					Node entryNode = configArr.item(k);
					String entryName = entryNode.getNodeName();
					// Skips the whitespace text nodes that sit between child elements.
					if (entryName.equals("#text")) {
						continue;
					}
					if (entryName.equals("package")) {
						info.setConfig(getTextValue(entryNode));
					} else if (entryName.equals("defaultSDK")) {
						// The mere presence of <defaultSDK> marks the SDK as default, whatever its
						// content.
						info.setDefaultSdk(true);
					} else if (entryName.equals("target")) {
						info.setTarget(getTextValue(entryNode));
					} else if (entryName.equals("config")) {
						info.setSourceDevice(getTextValue(entryNode));
					} else if (entryName.equals("mobileConfig")) {
						info.setOutputDevice(getTextValue(entryNode));
					}
				}
				// Every <sdk> element yields one TargetInfo, even when children are missing. Their
				// fields are then left unset.
				devices.add(info);
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.d("XmlUtil", "总共有:" + devices.size() + "个SDK");
		return devices;
	}
		
	/**********************************************************************************************************************
	 * 对各个 SDK 的 config 类通过反射执行 getAllConfigInfo(int, Context)：
	 * getAllConfigInfo(3) ==> 14700 的配置（优先使用），getAllConfigInfo(0) ==> 3675 的配置
	 * 
	 * @param context
	 *            Activity 或 Service 等的上下文
	 * @return pcm参数配置列表
	 ***********************************************************************************************************************/
	public static List<DeviceConfig> loadAllConfigInfo(Context context,
			List<TargetInfo> infos) {
		List<DeviceConfig> devices = new ArrayList<DeviceConfig>();
		for (int i = 0; i < infos.size(); i++) {
			TargetInfo info = infos.get(i);
			Class<?> cls;
			try {
				cls = Class.forName(info.getSourceDevice());
				// Queries mode 0 and mode 3 separately. ReflectUtils returns null when a call
				// fails, so a missing method counts as no result.
				Object result3675 = ReflectUtils.invokeMethod("getAllConfigInfo", cls,
						new Object[] { 0, context }, int.class, Context.class);
				Object result14700 = ReflectUtils.invokeMethod("getAllConfigInfo", cls,
						new Object[] { 3, context }, int.class, Context.class);
				if (result3675 == null && result14700 == null) {
					continue;
				} else {
					// Mode 3 wins when it returns a non-empty list, and only one list is used per
					// SDK. For example, an empty mode-3 list with two mode-0 entries adds two
					// configs with baudrate 0.
					if (result14700 != null && ((List<?>) result14700).size() > 0) {
						Log.d("XmlUtil", "发现14700参数");
						addEntries(devices, (List<?>) result14700, info, cls, 3);
						continue;
					}
					if (result3675 != null && ((List<?>) result3675).size() > 0) {
						Log.d("XmlUtil", "发现3675参数");
						addEntries(devices, (List<?>) result3675, info, cls, 0);
						continue;
					}
				}
			} catch (ClassNotFoundException e) {
				// A config class that cannot be loaded skips only that SDK, and the loop
				// continues.
				e.printStackTrace();
			}
		}
		return devices;
	}
	
	
	/**********************************************************************************************************************
	 * 准备默认配置：取第一个默认 SDK 的配置，参数都置为 "n"
	 * 
	 * @param configs
	 *            ：所有的手机配置
	 * @param deviceType
	 *            ：设备类型
	 * @return 默认配置，或 null
	 ***********************************************************************************************************************/
	public static DeviceConfig prepareDefaultModel(List<DeviceConfig> configs,String deviceType) {
		// Changes and returns the first default-SDK entry inside the list itself, rather than a
		// copy. Returns null when none is marked default.
		if (configs == null) {
			return null;
		}
		for (int i = 0; i < configs.size(); i++) {
			DeviceConfig mobile = configs.get(i);
			if (mobile.isDefaultSdk()) {
				// Device identity comes from Build, and every tuning parameter is set to the text
				// "n".
				mobile.deviceType=deviceType;
				mobile.factory = Build.MANUFACTURER;
				mobile.model = Build.MODEL;
				mobile.minAmplitude = "n";
				mobile.pcmBuffer = "n";
				mobile.sampleRate = "n";
				mobile.responseDelayFir = "n";
				mobile.timeout = "n";
				mobile.playDelay = "n";
				mobile.initTrackArgs = "n";
				mobile.support3675Only = "n";
				mobile.maxAmplitude = "n";
				mobile.responseDelay = "n";
				mobile.responsePreLength = "n";
				mobile.preLength = "n";
				mobile.endLength = "n";
				mobile.immediate = "n";
				return mobile;
			}
		}
		return null;
	}
	/**********************************************************************************************************************
	 * 查询是否有匹配设备类型的配置
	 * 
	 * @param configs
	 *            ：配置列表
	 * @param deviceType
	 *            ：设备类型
	 * @return 匹配到的配置，或者 null
	 ***********************************************************************************************************************/
	public static DeviceConfig findByDeviceType(List<DeviceConfig> configs,
			String deviceType) {
		// Returns the first match in list order. Entries with a null device type are skipped, and
		// a null deviceType never matches.
		if (configs != null) {
			for (int i = 0; i < configs.size(); i++) {
				DeviceConfig mobileConfig = configs.get(i);
				String type = mobileConfig.getDeviceType();
				if (type != null && type.equals(deviceType)) {
					return mobileConfig;
				}
			}
		}
		return null;
	}
}
