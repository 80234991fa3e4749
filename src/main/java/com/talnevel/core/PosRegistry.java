/*
 * Turns a scanned device name into a DeviceConfig. parsePosInfo cuts the name at _UEN, maps what
 * is left to a DeviceModel with two boolean flags (nfc and bluetoothEnable), and asks getModelName
 * for the display name passed on with them. Both methods switch on the same exact, case-sensitive
 * set of names. A name that getModelName does not match yields an empty string, which makes
 * parsePosInfo return null, so a model added to one switch must be added to the other.
 */
package com.talnevel.core;

import android.text.TextUtils;

import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;

public class PosRegistry {

    /**
     * Returns null for an empty name or any name getModelName does not match; the address is
     * passed through unchanged.
     */
    public static DeviceConfig parsePosInfo(String address, String name) {
        // TextUtils.isEmpty treats null and zero-length names alike, so both return null here.
        if (TextUtils.isEmpty(name))
            return null;
        // Only the text before the first _UEN is kept, e.g. M368_UEN0042 becomes M368; names
        // without _UEN are used whole.
        String real_name = name.contains("_UEN") ? name.split("_UEN")[0] : name;
        DeviceModel model = null;
        boolean nfc=false;
        boolean bluetoothEnable = false;
        switch (real_name) {
            case "M188":
                model = DeviceModel.BBPOS_M188;
                nfc=false;
                bluetoothEnable = false;
                break;
            case "M368":
                model = DeviceModel.BBPOS_M368;
                nfc=false;
                bluetoothEnable = true;
                break;
            case "M380":
                model = DeviceModel.BBPOS_M380;
                nfc=false;
                bluetoothEnable = true;
                break;
            case "ICSKTPOS":
                model = DeviceModel.ITRONAUDIO;
                nfc=false;
                bluetoothEnable = false;
                break;
            case "V27":
            case "P27-NFC":
                model = DeviceModel.P27;
                nfc=true;
                bluetoothEnable = false;
                break;
            case "P84-NFC":
            case "P84":
                model = DeviceModel.P84;
                nfc=true;
                bluetoothEnable = true;
                break;
            // WM31 gets the P84 model and flags, but getModelName keeps its own display name,
            // WM31.
            case "WM31":
                model = DeviceModel.P84;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "A80":
            case "A80-NFC":
                nfc=true;
                model = DeviceModel.A80;
                bluetoothEnable = false;
                break;
            // The plain name M60 also selects DeviceModel.M60_A; DeviceModel.M60 is reached only
            // through HM600 below.
            case "M60_A":
            case "M60":
                model = DeviceModel.M60_A;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "HM600":
                model = DeviceModel.M60;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "i21B":
                model = DeviceModel.I21B;
                nfc=true;
                bluetoothEnable = false;
                break;
            case "TY711":
                model = DeviceModel.TY711;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "KS01":
                model = DeviceModel.KS01;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "UPOS_QPOS":
                model = DeviceModel.UPOS;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "SR50F":
                model = DeviceModel.SR50F;
                nfc=true;
                bluetoothEnable = false;
                break;
            case "MP46":
                model = DeviceModel.MP46;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "MP36":
                model = DeviceModel.MP36;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "QR10":
                model = DeviceModel.QR10;
                nfc=true;
                bluetoothEnable = false;
                break;
            case "MP60":
                model = DeviceModel.MP60;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "MP63":
                model = DeviceModel.MP63;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "BC003_MD":
            case "BC003":
                model = DeviceModel.BC003;
                nfc=true;
                bluetoothEnable=false;
                break;
            case "F80":
                model = DeviceModel.F80;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "HM30":
                model = DeviceModel.HM30;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "ME30":
                model = DeviceModel.ME30;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "ME32":
                model = DeviceModel.ME32;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "M2":
                model = DeviceModel.M2;
                nfc=true;
                bluetoothEnable = true;
                break;
            // M5 and K205, together with BC003, are the models for which PosManager.init turns
            // async off.
            case "M5":
                model = DeviceModel.M5;
                nfc=true;
                bluetoothEnable = true;
                break;
            case "K205":
                model = DeviceModel.K205;
                nfc=true;
                bluetoothEnable = true;
                break;
            // Unknown names leave model null, but getModelName then returns an empty string, so a
            // DeviceConfig with a null model is never returned.
            default:
                model = null;
                break;
        }
        // verify is the display name given to DeviceConfig, and for some models it differs from
        // real_name, e.g. P84 becomes P84(P8), V27 becomes P27 and ICSKTPOS becomes I21.
        String verify = getModelName(real_name);
        return TextUtils.isEmpty(verify) ? null : new DeviceConfig(address, model, verify, null,nfc, bluetoothEnable);
    }

    /**
     * Matches the name exactly as given, so callers must cut any _UEN suffix first. Unmatched
     * names give an empty string, not null; only an empty input gives null.
     */
    public static String getModelName(String name) {
        if (TextUtils.isEmpty(name)) return null;
        String temp = "";
        switch (name) {
            case "KS01":
                temp = "KS01";
                break;
            case "M188":
                temp = "M188";
                break;
            case "V27":
            case "P27-NFC":
                temp = "P27";
                break;
            case "P84":
            case "P84-NFC":
                temp = "P84(P8)";
                break;
            case "A80":
            case "A80-NFC":
                temp = "A80";
                break;
            case "M368":
                temp = "M368";
                break;
            case "M380":
                temp = "M380";
                break;
            case "M60_A":
                temp = "M60_A";
                break;
            case "HM600":
                temp = "HM600";
                break;
            case "i21B":
                temp = "i21B";
                break;
            case "ICSKTPOS":
                temp = "I21";
                break;
            case "M60":
                temp = "M60";
                break;
            case "WM31":
                temp = "WM31";
                break;
            case "TY711":
                temp = "TY711";
                break;
            case "UPOS_QPOS":
                temp = "UPOS";
                break;
            case "SR50F":
                temp = "SR50F";
                break;
            case "MP46":
                temp = "MP46";
                break;
            case "MP36":
                temp = "MP36";
                break;
            case "QR10":
                temp = "QR10";
                break;
            case "MP60":
                temp = "MP60";
                break;
            case "MP63":
                temp = "MP63";
                break;
            // BC003_MD keeps its own display name even though parsePosInfo gives it the BC003
            // model.
            case "BC003_MD":
                temp = "BC003_MD";
                break;
            case "BC003":
                temp = "BC003";
                break;
            case "F80":
                temp = "F80";
                break;
            case "HM30":
                temp = "HM30";
                break;
            case "ME30":
                temp = "ME30";
                break;
            case "ME32":
                temp = "ME32";
                break;
            case "M2":
                temp = "M2";
                break;
            case "M5":
                temp = "M5";
                break;
            case "K205":
                temp = "K205";
                break;
        }
        return temp;
    }
}
