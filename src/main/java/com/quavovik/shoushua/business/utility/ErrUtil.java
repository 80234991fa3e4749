/*
 * Turns a numeric error code plus an optional status string into a Chinese user message. Codes
 * 0–4, 6 and 7 each replace the second argument with a fixed message. Code 5 looks the status
 * string up in a nested table. Any other code returns the second argument unchanged.
 */
package com.quavovik.shoushua.business.utility;

public class ErrUtil {
    /**
     * For errCode 5 with "9102" the result is the rejection message, while an unlisted string such
     * as "abcd" matches no inner case and comes back as given. Reassigning the parameter only
     * changes the local copy, so the caller's variable is untouched.
     */
    public static String parseErrCode(int errCode, String apduData) {
        switch (errCode) {
            case 0:
                apduData = "设备未连接";
                break;
            case 1:
                apduData = "请稍后";
                break;
            case 2:
                apduData = "正在连接，请稍后";
                break;
            case 3:
                apduData = "超时";
                break;
            case 4:
                apduData = "设备异常，请重启";
                break;
            case 5:
                // Switching on a null String throws NullPointerException, so a null status is
                // handled first and yields the generic failure message instead.
                if (apduData == null) {
                    apduData = "操作失败";
                    break;
                }
                // Matching is exact and case-sensitive, so "6D00" does not match "6d00" and is
                // returned unchanged.
                switch (apduData) {
                    case "6d00":
                        apduData = "INS不支持或错误";
                        break;
                    case "9101":
                        apduData = "交易终止，服务不支持";
                        break;
                    case "9102":
                        apduData = "交易拒绝";
                        break;
                    case "9103":
                        apduData = "交易终止，询卡错误";
                        break;
                    case "9104":
                        apduData = "没有记录";
                        break;
                    case "6f06":
                        apduData = "请插卡或挥卡";
                        break;
                    case "9105":
                        apduData = "交易终止，卡错误";
                        break;
                    case "9106":
                        apduData = "GPO重试";
                        break;
                    case "6f02":
                        apduData = "设备内存空间不足";
                        break;
                    case "9107":
                        apduData = "不支持该卡";
                        break;
                    case "6f05":
                        apduData = "设备低电";
                        break;
                    case "6f04":
                        apduData = "没有权限";
                        break;
                    case "9108":
                        apduData = "卡被拔出，读卡失败";
                        break;
                    case "6f03":
                        apduData = "参数错误";
                        break;
                    case "6f01":
                        apduData = "未知错误";
                        break;
                    case "6e00":
                        apduData = "CLA不支持或错误";
                        break;
                    case "0000":
                        apduData = "数据异常";
                        break;
                    case "0001":
                        apduData = "设备异常";
                        break;
                    case "0002":
                        apduData = "数据加密异常";
                        break;
                }
                // Without this break, code 5 would fall through into case 6 and every status would
                // be overwritten with the cancel message.
                break;
            case 6:
                apduData = "取消操作";
                break;
            case 7:
                apduData = "获取设备信息异常";
                break;
        }
        return apduData;
    }
}
