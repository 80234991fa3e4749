/*
 * Static logging facade over android.util.Log that drops a message unless logging has been
 * switched on and the message is non-null. Each of the levels v, d, i, w and e has four overloads:
 * default tag, caller-supplied tag, and both of those with a Context whose package details are put
 * in front of the message. Logging stays off until isOpenLog(true) is called, and that one static
 * flag governs every caller.
 */
package zenmeza.qpos.Record;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public final class L {


    /**
     * Every overload checks this first, so while it is false no string is built and no package
     * lookup runs.
     */
    private static boolean mLogFlag = false;// 默认未开启
    private static final String tag =  "POS2SDK";

    /**
     * Private so the class is used only through its static methods.
     */
    private L() {}

    public static void isOpenLog(boolean status) {
        mLogFlag = status ;
    }

    public static void v(String msg) {

        if (mLogFlag&&msg!=null) {
            Log.v( tag , msg);
        }
    }

    /**
     * The parameter named tag shadows the static field, so the caller's tag is used rather than
     * the default.
     */
    public static void v(String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.v(tag, msg);
        }
    }

    /**
     * getAppInfo is evaluated only after the flag and null checks pass, so the package lookup
     * costs nothing while logging is off.
     */
    public static void v(Context context , String msg) {

        if (mLogFlag&&msg!=null) {
            Log.v( tag, getAppInfo(context)+msg);
        }
    }

    public static void v(Context context , String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.v(tag, getAppInfo(context)+msg);
        }
    }

    public static void d(String msg) {

        if (mLogFlag&&msg!=null) {
            Log.d( tag , msg);
        }
    }

    public static void d(String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.d(tag, msg);
        }
    }

    public static void d(Context context , String msg) {

        if (mLogFlag&&msg!=null) {
            Log.d( tag, getAppInfo(context)+msg);
        }
    }

    public static void d(Context context , String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.d(tag, getAppInfo(context)+msg);
        }
    }

    public static void i(String msg) {

        if (mLogFlag&&msg!=null) {
            Log.i( tag , msg);
        }
    }

    public static void i(String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.i(tag, msg);
        }
    }

    public static void i(Context context , String msg) {

        if (mLogFlag&&msg!=null) {
            Log.i(tag, getAppInfo(context)+msg);
        }
    }

    public static void i(Context context , String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.i(tag, getAppInfo(context)+msg);
        }
    }

    public static void w(String msg) {

        if (mLogFlag&&msg!=null) {
            Log.w( tag, msg);
        }
    }

    public static void w(String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.w(tag, msg);
        }
    }

    public static void w(Context context , String msg) {

        if (mLogFlag&&msg!=null) {
            Log.w( tag, getAppInfo(context)+msg);
        }
    }

    public static void w(Context context , String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.w(tag, getAppInfo(context)+msg);
        }
    }

    /**
     * The error level follows the same gating as the others: a null message is silently dropped
     * rather than logged as "null".
     */
    public static void e(String msg) {

        if (mLogFlag&&msg!=null) {
            Log.e( tag, msg);
        }
    }

    public static void e(String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.e(tag, msg);
        }
    }

    public static void e(Context context, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.e( tag ,getAppInfo(context)+msg);
        }
    }

    public static void e(Context context, String tag, String msg) {

        if (mLogFlag&&msg!=null) {
            Log.e(tag ,getAppInfo(context)+msg);
        }
    }

    /**
     * Builds the prefix from the calling app's own package info, e.g. "versionName:2.1
     * packageName:a.b versionCode:7 & ", which the callers join directly to the message.
     */
    private static String getAppInfo(Context context){

        PackageInfo packageInfo;
        String versionName = null;
        String packageName = null;
        int version_code = -1;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            packageName = packageInfo.packageName;
            version_code = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "versionName:"+versionName+" packageName:"+packageName+" versionCode:"+version_code+" & ";
    }

}
