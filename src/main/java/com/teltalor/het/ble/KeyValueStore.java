/*
 * Saves an object's primitive settings to an XML file and restores them, keyed by the device's
 * model and manufacturer. Writing reflects over public no-argument XCP_get methods and emits one
 * typed element per value inside a phone element, under a commName element that records the
 * object's class. Reading creates an object of that class, takes the first phone entry matching
 * this device, and passes each value to the XCP_set method with the same suffix. Errors are logged
 * and become false or null instead of exceptions.
 */
package com.teltalor.het.ble;

import android.os.Build;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

import com.teltalor.het.control.DebugLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class KeyValueStore<T> {
	private String manufacturer = Build.MANUFACTURER;
	private String model = Build.MODEL;
	private String commName = null;
	private String brand = Build.BRAND;
	private String sdkVersion = Build.VERSION.SDK;
	private String bootloader = Build.BOOTLOADER;
	private String device = Build.DEVICE;
	private String hardware = Build.HARDWARE;
	private String product = Build.PRODUCT;
	private String buildId = Build.ID;
	
	/**
	 * commName is the element name written and the element searched for on read. null is rejected
	 * with IllegalArgumentException.
	 */
	public KeyValueStore(String commName) {
		this.commName = commName;
		if(commName == null) {
			throw new IllegalArgumentException("CommParamLoader : Invalid Arguments,"
					+ "commName = " + commName);
		}
	}
	
	/**
	 * Overwrites the file. Returns false when the path is null or the file cannot be opened;
	 * otherwise it returns writeXml's result, which is false when writing fails.
	 */
	public boolean saveToFile(String filePath, T param) {
		if(filePath != null) {
			File file = new File(filePath);
			OutputStream os = null;
			try {
				// If the file cannot be created or opened, os stays null and the method falls
				// through to false.
				os = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(os != null) {
				boolean ret = writeXml(os, param, manufacturer, model);
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return ret;
			}
		}
		return false;
	}
	
	public T loadFromFile(String filePath) {
		if(filePath != null) {
			File file = new File(filePath);
			InputStream is = null;
			// A missing or unreadable file leaves is null and gives a null result. A readable file
			// can still yield null or a default-valued object, depending on what parseXml finds.
			try {
				is = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if(is != null) {
				T param = parseXml(is, manufacturer, model);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return param;
			}
		}
		return null;
	}
	
	public T loadFromResource(String filename) {
		if(filename != null) {
			// The name is resolved by this class's class loader from the classpath root. A missing
			// resource gives null.
			InputStream is = null;
			is = KeyValueStore.class.getClassLoader().getResourceAsStream(filename);
			if(is != null) {
				T param = parseXml(is, manufacturer, model);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				return param;
			}
		}
		return null;
	}
	
	/**
	 * Writes params > commName(class=...) > phone(Build attributes) > one element per value. Only
	 * one phone entry is written. Errors are logged, and the result is then false.
	 */
	protected boolean writeXml(OutputStream os, T param, String manufacturer, String model) {
		XmlSerializer serializer = Xml.newSerializer();
		final String TAG_PARAMS = "params";
		final String TAG_PHONE = "phone";
		try {
			// param must be non-null, because its class name is read below and a
			// NullPointerException is not among the caught exceptions.
			serializer.setOutput(os, "UTF-8");
			serializer.startDocument("UTF-8", true);
			
			serializer.startTag(null, TAG_PARAMS);
			
			serializer.startTag(null, commName);
			serializer.attribute(null, "class", param.getClass().getName());
			
			serializer.startTag(null, TAG_PHONE);
			serializer.attribute(null, "manufacturer", manufacturer);
			serializer.attribute(null, "model", model);
			serializer.attribute(null, "brand", brand);
			serializer.attribute(null, "bootloader", bootloader);
			serializer.attribute(null, "device", device);
			serializer.attribute(null, "hardware", hardware);
			serializer.attribute(null, "id", buildId);
			serializer.attribute(null, "product", product);
			serializer.attribute(null, "sdk", sdkVersion);
			writeParams(serializer,param);
			serializer.endTag(null, TAG_PHONE);
			
			serializer.endTag(null, commName);
			
			serializer.endTag(null, TAG_PARAMS);
			
			serializer.endDocument();
			
			serializer.flush();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "buildXMLStream : IllegalArgumentException " + e.getMessage());
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "buildXMLStream : IllegalStateException " + e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "buildXMLStream : IOException " + e.getMessage());
			return false;
		}
		return true;
	}
	
	protected T parseXml(InputStream is, String manufacturer, String model) {
		XmlPullParser parser = Xml.newPullParser();
		T param = null;
		try {
			parser.setInput(is, "utf-8");
			int eventType;
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tagName = parser.getName();
					// Creating the instance here lets later phone entries fill this object. If a
					// phone entry comes before the commName element, param is still null, so
					// readParams skips it.
					if (tagName .equals(commName)) {
						String className = parser.getAttributeValue(null, "class");
						try {
							// The class needs an accessible no-argument constructor. A missing
							// class or constructor is logged, and param is returned as it stands.
							param = instantiate(Class.forName(className));
						} catch(Exception e) {
							e.printStackTrace();
							DebugLogger.getInstance().log("I-CommParamLoader.txt", "parseXMLStream : Class.forName("+className+") Exception = " + e.getMessage());
							return param;
						}
					} else if (tagName.equals("phone")) {
						boolean matched = true;
						String manu = parser.getAttributeValue(null, "manufacturer");
						String mod = parser.getAttributeValue(null, "model");
						// The model given by the caller must be non-null, or the
						// NullPointerException is caught below and param is returned. The model
						// must match ignoring case. The manufacturer is compared only when both
						// sides have one, so a stored MODEL-A entry without a manufacturer matches
						// any device whose model is model-a.
						if (!model.equalsIgnoreCase(mod)) {
							matched = false;
						} else if (manu != null && manufacturer != null && !manu.equalsIgnoreCase(manufacturer)) {
							matched = false;
						}
						if (matched) {
							// Only the first matching phone entry is applied; later entries are
							// never read.
							readParams(parser, param);
							return param;
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String xml = parser.getName();
					// Reaching the end of commName without a match returns the new object with its
					// constructor defaults.
					if (xml.equals(commName)) {
						return param;
					}
					break;
				}
				eventType = parser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "parseXMLStream XmlPullParserException : " + e.getMessage());
		} catch (IOException e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "parseXMLStream IOException : " + e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "parseXMLStream exception : " + e.getMessage());
		}
		return param;
	}
	
	
	private T instantiate(Class<?> class1) throws IllegalAccessException, InstantiationException {
		return (T)class1.newInstance();
	}
	
	private boolean writeParams(XmlSerializer serializer, T param) {
		final String SetHead = "XCP_get";
		try {
			// getMethods lists public methods, inherited ones included, in no fixed order, so the
			// order of elements in the file can vary.
			Method[] ms = param.getClass().getMethods();
			for (Method m : ms) {
				String method = m.getName();
				// Skips names no longer than the 7-character prefix, so a bare XCP_get is ignored
				// and XCP_getGain yields the tag Gain.
				if(method.length() <= SetHead.length()) {
					continue;
				}
				Class<?>[] params = m.getParameterTypes();
				if(params.length != 0) {
					continue;
				}
				Class<?> type = m.getReturnType();
				if(!type.isPrimitive()) {
					continue;
				}
				if(method.substring(0, SetHead.length()).equals(SetHead)) {
					Class<?> typ = m.getReturnType();
					String tag = m.getName().substring(SetHead.length());
					// Only int, short and float values are written; other primitives such as
					// boolean are logged and skipped. For example, XCP_getGain returning 5 becomes
					// an element Gain with type int and text 5.
					if (typ == int.class) {
						serializer.startTag(null, tag);
						serializer.attribute(null, "type", "int");
						serializer.text("" + m.invoke(param));
						serializer.endTag(null, tag);
					} else if (typ == short.class) {
						serializer.startTag(null, tag);
						serializer.attribute(null, "type", "short");
						serializer.text("" + m.invoke(param));
						serializer.endTag(null, tag);
					} else if (typ == float.class) {
						serializer.startTag(null, tag);
						serializer.attribute(null, "type", "float");
						serializer.text("" + m.invoke(param));
						serializer.endTag(null, tag);
					} else {
						DebugLogger.getInstance().log("I-CommParamLoader.txt", "saveParams method return type unknow :" + typ);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "saveParams exception:" + e.getMessage());
			return false;
		}
		return true;
	}
	
	private void readParams(XmlPullParser xmlParser, T param)  throws IOException, XmlPullParserException {
		// Reads only when param exists and the parser is on a phone start tag; otherwise nothing
		// is read.
		if(param != null && xmlParser != null) {
			int eventType = xmlParser.getEventType();
			if(eventType == XmlPullParser.START_TAG) {
				String name = xmlParser.getName();
				if(name != null && name.equals("phone")) {
				} else {
					return;
				}
			} else {
				return;
			}
		} else {
			return;
		}
		
		int eventType = xmlParser.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch(eventType) {
			case XmlPullParser.END_TAG:
				if(xmlParser.getName().equals("phone")) {
					return;
				}
				break;
			case XmlPullParser.START_TAG:
				String name = xmlParser.getName();
				String type = xmlParser.getAttributeValue(null, "type");
				// nextText reads the element's text and moves to its end tag. An element with
				// child elements makes it throw XmlPullParserException, which ends parsing with
				// the values set so far.
				String value = xmlParser.nextText();
				setParam(param, type, name, value);
				break;
			}
			eventType = xmlParser.next();
		}
	}
	
	private void setParam(Object param, String type, String name, String value) {
		// The setter is XCP_set plus the element name and must take exactly the primitive named by
		// the type attribute. An unknown type is ignored. Parse errors and missing setters are
		// caught per value, so the remaining entries still load.
		try {
			final String SetHead = "XCP_set";
			final String TypInt = "int";
			final String TypShort = "short";
			final String TypFloat = "float";
			if (TypInt.equals(type)) {
				Integer paramValue = Integer.parseInt(value);
				Class<?> typ = int.class;
				String method = SetHead + name;
				Method m = param.getClass().getMethod(method, typ);
				m.invoke(param, paramValue);
			}else if (TypShort.equals(type)) {
				Short paramValue = Short.parseShort(value);
				Class<?> typ = short.class;
				String method = SetHead + name;
				Method m = param.getClass().getMethod(method, typ);
				m.invoke(param, paramValue);
			}else if (TypFloat.equals(type)) {
				Float paramValue = Float.parseFloat(value);
				Class<?> typ = float.class;
				String method = SetHead + name;
				Method m = param.getClass().getMethod(method, typ);
				m.invoke(param, paramValue);
			}
		} catch (Exception e) {
			e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt", "setParams exception:" + e.getMessage());
		}
	}
}
