/*
 * Thin wrapper over Android SharedPreferences that stores and reads string values in a named,
 * app-private preferences file, looking the file up again from the held Context on every call.
 */
package com.b.a.log;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private Context context;

    public PrefsStore(Context context){
        this.context = context;
    }


    public void putString(String sp_name, String name,String value) {
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);

        SharedPreferences.Editor ee = sp.edit(); // 为了能把信息写到SharedPreferences中,需要获得Editor实例
        ee.putString(name, value);

        // commit writes synchronously and returns only after the value is stored.
        ee.commit();
    }


    public String getString(String sp_name, String name) {
        // 未保存时返回"0"
        SharedPreferences sp = context.getSharedPreferences(sp_name,
                Context.MODE_PRIVATE);
        return sp.getString(name, "0");
    }


}
