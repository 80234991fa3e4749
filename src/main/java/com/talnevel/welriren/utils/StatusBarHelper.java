/*
 * Two vendor-specific ways to switch status-bar icons between dark and light, both by reflection
 * on system classes and fields found only on those systems. Each returns true once its reflective
 * calls finish and false when the window is null or any lookup or call throws, so a caller can try
 * one after the other. They share no state.
 */
package com.talnevel.welriren.utils;

import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class StatusBarHelper {

    public final static StatusBarHelper instance = new StatusBarHelper();

    private StatusBarHelper() {
    }

    /**
     * MIUI: switches the status bar icons to dark through the MiuiWindowManager extra flags (reflection)
     */
    public final boolean setMiuiStatusBarDark(Window window, boolean darkMode) {

        if (window != null) {
            @SuppressWarnings("rawtypes")
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                @SuppressWarnings("unchecked")
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is read as a static constant, so the object passed to getInt plays no
                // part.
                darkModeFlag = field.getInt(layoutParams);
                @SuppressWarnings("unchecked")
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);

                // setExtraFlags takes a value and a mask. Dark passes the flag as both, and light
                // passes 0 with the flag as mask, clearing only that bit.
                if (darkMode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);
                }
                return true;
            } catch (Exception ignored) {
            }

        }
        return false;

    }

    /**
     * Meizu: switches the status bar icons to dark through the hidden meizuFlags field (reflection)
     */
    public final boolean setMeizuStatusBarDark(Window window, boolean darkMode) {

        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // getDeclaredField with setAccessible reaches fields that need not be public.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField
                        ("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField
                        ("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // Null works because the dark-icon flag is read as a static field.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkMode) {
                    // Only the dark bit is set or cleared; other bits in meizuFlags keep their
                    // values.
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // Writing the params back is what makes the window apply the changed flags.
                window.setAttributes(lp);
                return true;
            } catch (Exception e) {
            }

        }
        return false;
    }


}
