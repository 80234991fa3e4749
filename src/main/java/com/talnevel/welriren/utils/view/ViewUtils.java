/*
 * Static view helpers: set a left or right icon on a TextView, switch visibility, read trimmed
 * text and show short toasts. The icon setters pass all four compound drawables, so setting one
 * side clears the other three. Toasts use the application instance rather than an Activity, so
 * they can be shown from code without one.
 */
package com.talnevel.welriren.utils.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.global.WelriRenApplication;

import kotlin.text.StringsKt;

public final class ViewUtils {


    public static final void setLeftIcon(TextView textView, int resId){

        //set the left image
        Context context = textView.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Passing null for top, right and bottom removes any icons already there.
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable,
                null,null,null);
    }


    public static final void setRightIcon(TextView textView, int resId){
        //set the right image
        Context context = textView.getContext();
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        textView.setCompoundDrawablesWithIntrinsicBounds(null,null, drawable,
                null);
    }


    public static final void show(View view){
        view.setVisibility(View.VISIBLE);
    }

    public static final void hide(View view){
        // GONE drops the view from layout, while INVISIBLE in makeInvisible keeps its space.
        view.setVisibility(View.GONE);
    }

    public static final void makeInvisible(View view){
        view.setVisibility(View.INVISIBLE);
    }


    /**
     * get the trimmed string of Text
     */
    public static final String getTrimmedText(TextView textView){
        CharSequence text = textView.getText();
        // Only leading and trailing whitespace is removed; inner spaces stay.
        return StringsKt.trim(text).toString();

    }

    public static final void showToast(String msg){
        // String.valueOf turns a null message into the text "null" rather than failing.
        Toast toast = Toast.makeText(WelriRenApplication.getInstance(), String.valueOf(msg), Toast.LENGTH_SHORT);
        toast.show();
    }



}
