/*
 * Creates the objects that carry Bluetooth, card, device, PCI key and pinpad requests, and
 * attaches the caller's listener to each by reflectively calling its setCallback method.
 * Bluetooth, card and device objects are built fresh on every call, and each new one overwrites
 * its static field. The PCI key and pinpad classes are loaded by name, created once into static
 * fields and then reused, so later calls only swap the callback. The loading by name also checks
 * the current ConnSession type, and those two getters throw a RuntimeException when loading yields
 * null.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.common.LogUtils;
import com.melvelia.oaf.mpos.BlueToothAPI;
import com.melvelia.oaf.mpos.CardAPI;
import com.melvelia.oaf.mpos.DeviceAPI;
import com.melvelia.org.scf4a.ConnSession;
import com.melvelia.org.scf4a.Event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * API 代理
 *
 */
public class APIProxy {

    /**
     * Holds the most recent DeviceAPI returned by getDevice; each call replaces it and nothing
     * reads it back.
     */
    private static RequestDeviceInterface  sDeviceInterface        = null;
    private static RequestCardInterface    sCardInterface          = null;
    /**
     * Cached PCI key object shared by every getPCIKey caller once created, so a newer callback
     * replaces the older caller's callback.
     */
    private static RequestPCIKeyInterface  sRequestPCIKeyInterface = null;
    private static RequestPinpadInterface  sRequestPinInterface    = null;
    private static BlueToothOperateInterface  sBlueToothInterface    = null;

    public static BlueToothOperateInterface getBlueTooth () {
        // Passes a null listener, so the new object still receives setCallback(null).
        return getBlueTooth(null);
    }

    public static BlueToothOperateInterface getBlueTooth (BlueToothOperateListener listener) {
        // A new BlueToothAPI is made on every call rather than reusing sBlueToothInterface.
        BlueToothAPI api= new BlueToothAPI();
        sBlueToothInterface = api;
        setCallback(BlueToothAPI.class,api,BlueToothOperateListener.class,listener);
        return sBlueToothInterface;
    }

    public static RequestCardInterface getCard() {
        return getCard(null);
    }

    public static RequestCardInterface getCard(CallBackCardInterface cbci) {
        CardAPI api = new CardAPI();
        sCardInterface = api;
        LogUtils.debug("cardInterface={}", cbci);
        setCallback(CardAPI.class,api,CallBackCardInterface.class,cbci);
        return sCardInterface;
    }

    public static RequestDeviceInterface getDevice(CallBackDeviceInterface cbdi) {
        DeviceAPI api = new DeviceAPI();
        sDeviceInterface = api;
        LogUtils.debug("deviceInterface={}", cbdi);
        setCallback(DeviceAPI.class,api,CallBackDeviceInterface.class,cbdi);
        return sDeviceInterface;
    }

    public static RequestPCIKeyInterface getPCIKey() {
        return getPCIKey(null);
    }

    public static RequestPCIKeyInterface getPCIKey(CallBackPCIKeyInterface cbpciki) {

        final Class<?> clazz = loadClass("com.melvelia.oaf.mpos.PCIKEYAPI");

        // Null here covers both a class that failed to load and an SPI connection session, because
        // loadClass returns null in both cases.
        if(clazz == null) {
            throw new RuntimeException("DeviceAPI not implemented.");
        }

        // Creates the instance only on the first call that gets here; after that, every call
        // reuses the cached object.
        if(sRequestPCIKeyInterface == null) {
            try {
                sRequestPCIKeyInterface = (RequestPCIKeyInterface) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        LogUtils.debug("pciInterface={}", cbpciki);

        // Runs on every call, even when the instance is cached, so the callback from the latest
        // call is the one in effect.
        setCallback(clazz,sRequestPCIKeyInterface,CallBackPCIKeyInterface.class,cbpciki);

        return sRequestPCIKeyInterface;
    }

    public static RequestPinpadInterface getPin(CallBackPinpadInterface cbpi) {

        final Class<?> clazz = loadClass("com.melvelia.oaf.mpos.PinAPI");

        if(clazz == null) {
            throw new RuntimeException("DeviceAPI not implemented.");
        }

        // Same one-time creation as the PCI key path; the cached pinpad object is shared by all
        // callers.
        if(sRequestPinInterface == null) {
            try {
                sRequestPinInterface = (RequestPinpadInterface) clazz.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

        LogUtils.debug("pciInterface={}", cbpi);

        setCallback(clazz,sRequestPinInterface,CallBackPinpadInterface.class,cbpi);

        return sRequestPinInterface;
    }
    
    
    
    /**
     * Loads the class with this class's own loader and then filters by connection type. SPP, BLE
     * and USB return the class, SPI returns null, and any other type falls out of the switch and
     * still returns the class. A missing class prints its stack trace and ends as null.
     */
    private static Class<?> loadClass(String apiName) {
        Class<?> clazz = null;
        ClassLoader loader = com.melvelia.oaf.apiv2.APIProxy.class.getClassLoader();
        
        try {
            clazz = loader.loadClass(apiName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if(clazz != null) {
            LogUtils.debug("ConnectType", String.valueOf(ConnSession.getInstance().getType()));
            switch(ConnSession.getInstance().getType()) {
                case SPP:
                    return clazz;
                case BLE:
                    return clazz;
                case USB:
                    return clazz;
                case SPI:
                    return null;
            }
        }

        if(clazz != null) {
            return clazz;
        }else {
            return null;
        }
    }

    /**
     * Same class lookup, without the connection-type filter.
     */
    private static Class<?> loadClass(String apiName, String clsName) {
        Class<?> clazz = null;
        ClassLoader loader = com.melvelia.oaf.apiv2.APIProxy.class.getClassLoader();

        try {
            clazz = loader.loadClass(apiName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        if(clazz != null) {
            return clazz;
        }
        return null;
    }
    
    /**
     * Looks up a public setCallback method on target whose one parameter type is exactly cls, then
     * calls it on object with parames, which may be null. Reflection failures are printed and
     * swallowed, so the getter still returns its object, possibly without a callback set.
     */
    private static void setCallback(Class<?> target,Object object,Class<?> cls,Object parames){
        try {
            Method method = target.getMethod("setCallback", cls);
            method.invoke(object, parames);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
