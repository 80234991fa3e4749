/*
 * Builds and parses connection address strings. parseAddress trims a given address; when the
 * address is empty and the connection is audio, it builds a settings string from this phone's
 * model and defaultParameters. The other methods all go through parseParams, which splits such a
 * string into an ordered name/value map; the others lower-case the names or collect the
 * whole-number values into an array.
 */
package com.mf.mpos.command;

import android.os.Build;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Connection settings. A Bluetooth address is a MAC; an audio address is a list of settings
 * such as "sendleading=300;nMaxVolume=100;leadingnumber=20". An empty audio address takes this
 * phone model's defaults.
 */
public class DeviceConfig {
    /** Set by Controller.init: the SDK talks to readers of older firmware too. */
    public static boolean compatMode = false;

    /** sendleading, sendleading2, nMaxVolume, leadingnumber. */
    public static int[] defaultParameters = {300, 100, 100, 20};

    public static String getConnectInfo() {
        // With the default array this gives
        // "model=<Build.MODEL>;sendleading=300;sendleading2=100;nMaxVolume=100;leadingnumber=20".
        return "model=" + Build.MODEL + ";sendleading=" + defaultParameters[0] + ";sendleading2="
                + defaultParameters[1] + ";nMaxVolume=" + defaultParameters[2] + ";leadingnumber="
                + defaultParameters[3];
    }

    public static String parseAddress(String address) {
        if (address == null || address.trim().length() == 0) {
            // For a connection type other than audio, an empty address stays an empty string.
            return Controller.getConnectType() == PosEnums.ConnectType.AUDIO ? getConnectInfo() : "";
        }
        return address.trim();
    }

    /** The settings of an address by name, in their order; entries without '=' are skipped. */
    public static Map<String, String> parseParams(String params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (params == null)
            return map;
        // Settings may be separated by ';', ',' or '&', so a value that contains one of these is
        // cut at it.
        for (String item : params.split("[;,&]")) {
            int eq = item.indexOf('=');
            // eq > 0 also skips an item that starts with '=' and so has no name. A repeated name
            // keeps the place of its first entry and takes its last value.
            if (eq > 0)
                map.put(item.substring(0, eq).trim(), item.substring(eq + 1).trim());
        }
        return map;
    }

    /** Like parseParams, with the names in lower case. */
    public static Map<String, String> parseParameters(String params) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (Map.Entry<String, String> e : parseParams(params).entrySet())
            map.put(e.getKey().toLowerCase(), e.getValue());
        return map;
    }

    /** The whole-number settings of an address, in their order. */
    public static int[] parseIntValues(String params) {
        List<Integer> values = new ArrayList<Integer>();
        for (String value : parseParams(params).values()) {
            try {
                // For "sendleading=300;model=X1" the result is {300}, because "X1" throws and is
                // left out.
                values.add(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                // not a number: not part of the list
            }
        }
        int[] result = new int[values.size()];
        for (int i = 0; i < result.length; i++)
            result[i] = values.get(i);
        return result;
    }
}
