/*
 * Reports the device as rooted when a su binary exists under /system/bin or /system/xbin and its
 * ls -l listing marks it executable or setuid for the owner. The bin path is checked before the
 * xbin path.
 */
package com.talnevel.utilslib.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 描    述：RootChecker
 */

public class RootChecker {

    /**
     * 检测是否有root权限
     *
     * @return true or false
     */
    public static boolean isRoot() {
        // 存在su程序且带有可执行或setuid权限
        if (new File("/system/bin/su").exists() && hasSuBinary("/system/bin/su")) {
            return true;
        }
        if (new File("/system/xbin/su").exists() && hasSuBinary("/system/xbin/su")) {
            return true;
        }

        return false;
    }

    // 通过 ls -l 的输出检查文件所有者权限位中是否为 's' 或 'x'
    private static boolean hasSuBinary(String suPath) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + suPath);
            BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String s = in.readLine();
            if (s != null && s.length() >= 4) {
                // In a line such as -rwsr-xr-x, index 3 is the owner execute slot, where s means
                // setuid plus execute.
                char flag = s.charAt(3);
                if (flag == 's' || flag == 'x')
                    return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The ls process is destroyed whether or not the read succeeded.
                process.destroy();
            }
        }
        return false;
    }
}
