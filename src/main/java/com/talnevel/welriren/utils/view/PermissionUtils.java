/*
 * Feature and permission checks that all return true unconditionally and ignore any argument.
 * Callers therefore always see flux enabled, calling allowed and the flux service hidden.
 */
package com.talnevel.welriren.utils.view;

import android.content.Context;
import android.support.v4.app.Fragment;

public final class PermissionUtils {

    public static final boolean isFluxEnabled(){
        return true;
    }

    public static final boolean canCall() {
        return true;
    }

    public static final boolean isHomeFluxEnabled(){
        return true;
    }

    /**
     * Both overloads ignore their argument and give the same result.
     */
    public static final boolean shouldHideFluxService(Context context) {
        return true;
    }

    public static final boolean shouldHideFluxService(Fragment fragment) {
        return true;
    }

}
