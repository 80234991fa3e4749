/*
 * Builds the list of Bluetooth settings for the running handset model. loadConfigs first tries an
 * object cached through ConfigFileStore. Otherwise loadConfigsFromAssets parses every file in the
 * btConfig asset folder as DOM and keeps each mobile element whose model attribute matches
 * Build.MODEL, and loadConfigs caches the matches when a config directory exists. XML and I/O
 * errors in one file are logged and stop that file adding more entries, so the result may be
 * partial or empty.
 */
package com.cylalix.bluetooth.manage.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cylalix.bluetooth.config.ConfigFileStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class BtConfigParser {

	private static String defaultConfigPath = "btConfig/default.xml";
	private static String configDir = "btConfig";

	/**
	 * Returns the first text child with every space removed, so ' a b ' becomes 'ab' while tabs
	 * and newlines stay; it returns null when there is no text child.
	 */
	private static String getTextValue(Node node) {
		NodeList nodes = node.getChildNodes();
		if (nodes != null) {
			for (int i = 0; i < nodes.getLength(); i++) {
				Node children = nodes.item(i);
				if ("#text".equals(children.getNodeName())) {
					return children.getNodeValue().replace(" ", "");
				}
			}
		}
		return null;
	}

	private static void parseConfigFile(Context context,
			ArrayList<DeviceConfig> list, String path) {

		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			Document doc = builder.parse(AssetUtil.openAsset(
					context.getAssets(), path));
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				String nodeName = node.getNodeName();
				// Only direct children of the root named mobile are read; the whitespace text
				// nodes between elements fail this name test.
				if (nodeName != null && nodeName.equals("mobile")) {
					NodeList childNodes = node.getChildNodes();
					NamedNodeMap attrs = node.getAttributes();
					Node item = attrs.getNamedItem("model");
					// Model matching here ignores case.
					if (item != null
							&& item.getNodeValue().equalsIgnoreCase(Build.MODEL)) {
						DeviceConfig item2 = new DeviceConfig();
						item2.setModel(item.getNodeValue());
						// Unknown child elements are ignored, and a repeated tag overwrites the
						// earlier value.
						for (int j = 0; j < childNodes.getLength(); j++) {
							Node child = childNodes.item(j);
							String childNodeName = child.getNodeName();
							if (!childNodeName.equals("#text")) {
								if (childNodeName.equals("deviceType")) {
									item2.setDeviceType(getTextValue(child));
								} else if (childNodeName.equals("factory")) {
									item2.setFactory(getTextValue(child));
								} else if (childNodeName.equals("connType")) {
									item2.setConnType(getTextValue(child));
								}
							}
						}
						// Each matching mobile element becomes its own entry, so several entries
						// can match one model.
						list.add(item2);
					}
				}
			}
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static List<DeviceConfig> loadConfigsFromAssets(Context context) {
		Log.d("XmlUtil", "开始解析btConfig");
		ArrayList<DeviceConfig> list = new ArrayList<DeviceConfig>();
		try {
			// Lists the names under the folder and parses each as folder plus name; an IOException
			// while listing yields an empty list.
			String[] files = context.getAssets().list(configDir);
			if (files != null && files.length > 0) {
				for (int i = 0; i < files.length; i++) {
					Log.d("XmlUtil", "加载文件:" + files[i]);
					parseConfigFile(context, list, configDir + "/" + files[i]);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static List<DeviceConfig> loadConfigs(Context context) {
		// The cached object is returned through an unchecked cast, without checking the model
		// again.
		Object obj = ConfigFileStore.loadObject(context, "mobileConfigs");
		if (obj != null) {
			Log.d("XmlUtil", "已从本地库读取参数配置列表");
			return (List<DeviceConfig>) obj;
		} else {
			Log.d("XmlUtil", "从sdk配置文件加载配置参数列表");
			List<DeviceConfig> configs = loadConfigsFromAssets(context);
			List<DeviceConfig> matchedConfigs = new ArrayList<DeviceConfig>();
			for (int i=0; i<configs.size(); i++) {
				DeviceConfig config = configs.get(i);
				// This second filter is case-sensitive.
				if (Build.MODEL.equals(config.getModel())) {
					matchedConfigs.add(config);
				}
			}
			// Nothing is cached when no entry matches, so the assets are parsed again on the next
			// call.
			if (matchedConfigs.size() > 0 && ConfigFileStore.hasConfigDir(context)) {
				ConfigFileStore.saveObject(context, matchedConfigs, "mobileConfigs");
			}
			return matchedConfigs;
		}
	}
}
