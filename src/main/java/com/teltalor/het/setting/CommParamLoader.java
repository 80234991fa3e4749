package com.teltalor.het.setting;

import android.os.Build;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import com.teltalor.het.control.DebugLogger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * parse the file: CommParams.xml
 * 
 *
 * @param <T> the set of the param
 */
public class CommParamLoader<T>
{
    /**
     * Only manufacturer and model are passed to the parser as the device to match.
     */
    private String manufacturer = Build.MANUFACTURER;
    private String model = Build.MODEL;
    private String commName = null;
    private String brand = Build.BRAND;
    private String sdkVersion = Build.VERSION.SDK; 
    private String bootloader = Build.BOOTLOADER;
    private String device = Build.DEVICE;
    private String hardware = Build.HARDWARE ;
    private String product = Build.PRODUCT;
    private String buildId = Build.ID;

    
    /**
     * the constructor function.
     * 
     * @param comName the Module name of the specified communication component in the file: "CommParams.xml" 
     */
    public CommParamLoader(String comName)
    {
        commName = comName;
        // commName is the element name searched for in the XML, such as "audio". Null is rejected
        // because parsing compares tag names against it.
        if (commName == null)
        {
            throw new IllegalArgumentException("CommParamLoader : Invalid Arguments,commName = " + commName);
        }
    }    
    
    /**
     * load desc from specified resource path.
     * 
     * <p>
     * This function get the certain phone instance from the xml document, then set the certain parameters if needed.
     * </p>
     * 
     * @param resPath Resource path to open.
     * @return the com param， null when nothing matched or parsing the file meet exceptions. 
     */
    public T loadFromResource(String resPath)
    {
        T param = null;

        // A null path, or a resource absent from the class path, yields null.
        if (resPath != null)
        {
            InputStream is = CommParamLoader.class.getClassLoader().getResourceAsStream(resPath);
            if (is != null)
            {            
            	// parseXmlStream catches every Exception, so the close below is always reached.
            	param = parseXmlStream(is, manufacturer, model);
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return param;
    }


    /**
     * parse the specified file.
     * 
     * <p>
     * This function has some additional actions:<br>
     * 1.create the instance of the model.<br>
     * 2.if the end of the com element is reached, stop with null.<br>
     * 3.if phone manufacturer/model differs , ignore it.
     * <p>
     * 
     * @param is InputStream to read
     * @param manufacturerName the manufacturer of the phone.
     * @param modelName the model of the phone.
     * 
     * @return the com param， null when nothing matched or parsing the file meet exceptions. 
     */
    protected T parseXmlStream(InputStream is, String manufacturerName, String modelName)
    {        
        XmlPullParser parser = Xml.newPullParser();
        T params = null;
        try
        {
            parser.setInput(is, "utf-8"); //解析输入流
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                    {
                        String name = parser.getName();
                        // Entering the commName element instantiates the class named by its class
                        // attribute. A missing attribute or an unloadable class makes the whole
                        // load return null.
                        if (name.equals(commName))
                        {
                        	String comClass = parser.getAttributeValue(null, "class");
                        	try {
            					params = newInstance(Class.forName(comClass));
            					// This leaves the switch only, so the phone check below is skipped
            					// for this tag.
            					break;
            				} catch (Exception e) {
            					e.printStackTrace();
            					DebugLogger.getInstance().log("I-CommParamLoader.txt",
            					"parseXMLStream : Class.forName(" + comClass + ") Exception = " +e.getMessage());
            					return null;
            				}
                        }
                        
                        // A phone entry counts only after the commName start tag. A matching phone
                        // met earlier, while params is still null, ends the scan with null.
                        if (name.equals("phone"))
                        {
                            String strManu = parser.getAttributeValue(null, "manufacturer");
                            String strModel = parser.getAttributeValue(null, "model");
                            boolean modelMatched = false;
                            // The model must match, ignoring case, and a phone without a model
                            // attribute never matches. A missing manufacturer attribute, or a null
                            // Build.MANUFACTURER, matches any manufacturer.
                            if (modelName.equalsIgnoreCase(strModel))
                            {
                                if (strManu == null 
                                		|| manufacturerName == null
                                		|| strManu.equalsIgnoreCase(manufacturerName))
                                {
                                    modelMatched = true;
                                }
                            }
                            if (modelMatched)
                            {
                                parseParams(parser, params);
                                // The first matching phone wins; later entries are not read.
                                return params;
                            }
                        }
                        break;
                    }

            
                    case XmlPullParser.END_TAG:
                        String name = parser.getName();
                        // Leaving the commName element without a match returns null, so phone
                        // entries after it are never read.
                        if ( name.equals(commName) )
                        {
                            return null;
                        }                    	
                        break;
                }
                eventType = parser.next();
            }
        }
        catch (XmlPullParserException e)
        {
            e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt",
            "parseXMLStream XmlPullParserException : " + e.getMessage());
        }
        catch (IOException e)
        {
            e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt",
            "parseXMLStream IOException : " + e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt",
    		"parseXMLStream exception : " + e.getMessage());
        }
        return null;
    }
    
    /**
     * create a instance of T
     * 
     * @param clz the Class instance
     * @return the instance of com param
     */
    @SuppressWarnings("unchecked")
	private T newInstance(Class<?> clz) throws IllegalAccessException, InstantiationException 
    {
        Object instance = null;
            // Class.newInstance needs an accessible no-argument constructor. The cast is
            // unchecked, so a wrong class fails only where the caller uses T.
            instance = clz.newInstance();
        return (T)instance;
    }

    /**
     * parse stream to get com param.
     * 
     * <p>
     * This function will parse each parameter in the specified document node, and set the param to the instance.
     * </p>
     * 
     * @param parser XmlPullParser, contain the param note
     * @param params the instance of T, set the parameter.
     */
    private void parseParams(XmlPullParser parser, T params) throws IOException, XmlPullParserException
    {

        if ( params == null)
        {
            return;
        }
        if (parser == null)
        {
        	return;
        }
        // Precondition: the parser stands on a phone start tag; otherwise nothing is set.
        if ( parser.getEventType() != XmlPullParser.START_TAG)
        {
            return;
        }
        String name = parser.getName();
        if (name == null )
        {
            return;
        }
        if (!name.equals("phone"))
        {
            return;
        }
            
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_DOCUMENT)
        {
            switch (eventType)
            {

                case XmlPullParser.START_TAG:
                    name = parser.getName();
                    String value = parser.getAttributeValue(null, "type");
                    // nextText reads the child's text and moves to its end tag, so that end tag is
                    // not seen below. A child with nested elements throws, and the whole load
                    // returns null.
                    String text = parser.nextText();
                    setField(params, value, name, text);
                    break;

        
                case XmlPullParser.END_TAG:
                    name = parser.getName();
                    if (name.equals("phone"))
                    {
                        return;
                    }
                    break;
                  
            }
            eventType = parser.next();
        }
    
    }

    /**
     * set the field of com param. 
     * 
     * @param params the instance of T
     * @param type the type of the field
     * @param name the name of the field
     * @param value the value of the field (in string format)
     */
    private void setField(Object params, String type, String name, String value)
    {
        try
        {
            // Each child calls a public method named "XCP_set" plus the tag name as written,
            // taking the primitive named by the type attribute. For example, a frameLength child
            // with type "short" and text 128 calls XCP_setframeLength((short) 128). Any other
            // type, or none, is ignored.
            if ( "int".equals(type))
            {
                Integer valueInt = Integer.parseInt (value);
                String str = "XCP_set" + name;
                params.getClass().getMethod(str,int.class).invoke(params,valueInt);
            }
            else if ("short".equals(type))
            {
                Short value1 = Short.parseShort(value);
                String str = "XCP_set" + name;
                params.getClass().getMethod(str,short.class).invoke(params,value1);
            }
            else if ("float".equals(type))
            {
                Float value2=Float.parseFloat(value);            
                String str ="XCP_set"+name;
             params.getClass().getMethod(str,float.class).invoke(params,value2);
            }
        }

        catch(Exception e)
        {
            // A bad number or a missing method is logged and skips only this field; the rest of
            // the phone entry still applies.
            e.printStackTrace();
			DebugLogger.getInstance().log("I-CommParamLoader.txt",
            "setParams exception:" + e.getMessage());
        }
    }

}
