/*
 * Lazily creates one shared PeripheralInterface, locking on PeripheralInterface.class; only the
 * context given on the first call is used.
 */
package com.quavovik.shoushua.jiaohang;

import android.content.Context;

public class PeripheralInterfaceFactory {
    private static PeripheralInterface mPeripheralInterface;
    public static PeripheralInterface getInstance(Context context){
        if(mPeripheralInterface==null){
            synchronized (PeripheralInterface.class){
                if(mPeripheralInterface==null){
                    mPeripheralInterface = new PeripheralInterface(context);
                }
            }
        }
        return  mPeripheralInterface;
    }
}
