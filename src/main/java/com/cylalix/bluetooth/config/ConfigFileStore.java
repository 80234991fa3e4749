/*
 * Stores one object at a time as a file in the app-private BT_SDK_CONFIGS directory, using
 * standard Java object serialization, and reads it back. getConfigDir resolves the directory path,
 * and both saveObject and loadObject build the file path from it. Neither method throws: I/O and
 * class-loading errors are printed and swallowed, so callers only ever see a null load result.
 */
package com.cylalix.bluetooth.config;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigFileStore {
    
    /**
     * Context.getDir creates the directory when it is absent, so this normally returns true; it
     * checks that the result exists and really is a directory.
     */
    public static boolean hasConfigDir(Context context)
    {
        File f = context.getDir("BT_SDK_CONFIGS", Context.MODE_PRIVATE);
        return f != null && f.exists() && f.isDirectory();
    }
    
    /**
     * Returns the directory path only when it exists as a directory; otherwise null.
     */
    public static String getConfigDir(Context context)
    {
        File f = context.getDir("BT_SDK_CONFIGS", Context.MODE_PRIVATE);
        if (f != null && f.exists() && f.isDirectory()) {
            return f.getPath();
        }
        
        return null;
    }
    
    /**
     * Replaces any earlier file of the same name with the serialized form of obj, which must be
     * Serializable. A null object or an empty name does nothing, and a write failure leaves no
     * sign to the caller.
     */
    public static void saveObject(Context context, Object obj, String fileName)
    {
        if (obj == null || fileName == null || fileName.equals("")) {
            return;
        }
        
        File file = new File(getConfigDir(context)+"/"+fileName);
        if (file.exists()) {
            file.delete();
        }
        
        ObjectOutputStream out = null;
        try {
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            out = new ObjectOutputStream(fos);
            out.writeObject(obj);
            
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the object stream also closes the FileOutputStream beneath it.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
      
    }
    
    /**
     * Returns the deserialized object, which the caller must cast. It returns null for an empty
     * name, a missing file, a read or class-lookup failure, or a stored null.
     */
    public static Object loadObject(Context context, String fileName) 
    {
        if (fileName == null || fileName.equals("")) {
            return null;
        }
        
        File file = new File(getConfigDir(context)+"/"+fileName);
        if (!file.exists()) {
            System.out.println("本地配置文件不存在");
            return null;
        } else {
            System.out.println("发现本地配置");
        }

        ObjectInputStream in = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            in = new ObjectInputStream(fis);
            Object obj = in.readObject();
            if (obj != null) {
                return obj;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
