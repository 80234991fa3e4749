/*
 * Tells whether the app may post notifications by calling AppOpsManager's checkOpNoThrow through
 * reflection with the notification op code, the app's uid and its package name. Any of the caught
 * reflection errors gives false.
 */
package com.talnevel.welriren.utils

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.support.annotation.RequiresApi
import java.lang.reflect.InvocationTargetException

object NotificationChecker {

    private var CHECK_OP_NO_THROW = "checkOpNoThrow"
    private var OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION"

    @RequiresApi(Build.VERSION_CODES.KITKAT)
    fun areNotificationsEnabled(context: Context): Boolean {
        val mAppOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val appInfo = context.applicationInfo
        val pkg = context.applicationContext.packageName
        val uid = appInfo.uid

        var appOpsClass: Class<*>? = null
        try {
            appOpsClass = Class.forName(AppOpsManager::class.java.name)
            val checkOpNoThrowMethod = appOpsClass!!.getMethod(CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE, String::class.java)
            val opPostNotificationValue = appOpsClass.getDeclaredField(OP_POST_NOTIFICATION)

            // The field is static, so get ignores its argument and returns the op code.
            val value = opPostNotificationValue.get(Integer.TYPE) as Int
            // Only MODE_ALLOWED counts as enabled; any other mode gives false.
            return checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) as Int == AppOpsManager.MODE_ALLOWED

        } catch (e: ClassNotFoundException) {
            e.printStackTrace()
        } catch (e: NoSuchMethodException) {
            e.printStackTrace()
        } catch (e: NoSuchFieldException) {
            e.printStackTrace()
        } catch (e: InvocationTargetException) {
            e.printStackTrace()
        } catch (e: IllegalAccessException) {
            e.printStackTrace()
        }

        // Reached only after one of the caught exceptions. Other exceptions, such as a failed
        // cast, are not caught and go to the caller.
        return false
    }
}
