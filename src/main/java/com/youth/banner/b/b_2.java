/*
 * Serializable interface typed by a View subclass, where bt returns a T built from a Context.
 */
package com.youth.banner.b;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public interface b_2<T extends View> extends Serializable {
    T bt(Context context);

    void a(Context context, Object data, T view);
}
