/*
 * An Activity subclass holding four private static fields; configState starts at -1.
 */
package com.cylalix.audio.config.II;

import android.app.Activity;

public class DovilaConfig extends Activity {

    private static boolean configured;
    private static Class configClass;
    private static int configState = -1;
    private static int configCount;

}
