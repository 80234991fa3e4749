/*
 * Runs a face-liveness session in two phases on one shared singleton. The first phase checks the
 * start arguments and the device, reports device and network details, then gets the session
 * configuration: either by decrypting a configData blob held in this object, or by asking
 * LivenessManager to request a license and config from the host. The second phase opens the
 * detection screen chosen by the stored platform and liveness type. Two static busy flags keep one
 * request and one detection at a time. The notify and finish methods send results to the
 * registered callbacks, clear those callbacks and reset the per-session fields.
 */
package com.megvii.meglive_sdk.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.megvii.action.fmp.liveness.lib.device.DeviceChecker;
import com.megvii.action.fmp.liveness.lib.loader.NativeLibLoader;
import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.detect.guide.GrantActivity;
import com.megvii.meglive_sdk.network.HttpClient;
import com.megvii.meglive_sdk.http.NetworkChecker;
import com.megvii.meglive_sdk.model.EventTracker;
import com.megvii.meglive_sdk.model.LivenessConfig;
import com.megvii.meglive_sdk.util.ErrorCode;
import com.megvii.meglive_sdk.util.HostInfo;
import com.megvii.meglive_sdk.util.Logger;
import com.megvii.meglive_sdk.util.PrefsStore;
import com.megvii.meglive_sdk.util.SdkReporter;
import com.megvii.meglive_sdk.util.SdkSettings;
import com.megvii.meglive_sdk.util.SessionIdProvider;
import com.megvii.meglive_sdk.util.StorageUtil;
import com.megvii.meglive_sdk.util.ThrowableFormatter;
import com.megvii.meglive_sdk.listener.DetectCallback;
import com.megvii.meglive_sdk.listener.DetectCallbackWithFile;
import com.megvii.meglive_sdk.listener.ImageCallBack;
import com.megvii.meglive_sdk.listener.PreCallback;
import com.megvii.meglive_sdk.manager.LicenseCallback;
import com.megvii.meglive_sdk.manager.LivenessManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LivenessSdk {

     /**
      * Application context taken from the caller's context in start; startLivenessActivity and
      * finishDetection need start to have set it first.
      */
     public Context appContext;
     /**
      * Result listener; finishDetection calls it at most once and then sets it to null.
      */
     public DetectCallback detectCallback;
     /**
      * Listener that also takes a file argument; notifyDetectFinish passes it the delta only on
      * LIVENESS_FINISH with a non-empty delta, and it is cleared after one call.
      */
     public DetectCallbackWithFile detectCallbackWithFile;
     /**
      * Token of the current session, set by start and sent back in every callback; finishDetection
      * resets it to "".
      */
     public String bizToken;
     /**
      * Passed to each detection screen; setVerticalCheckType keeps it within 0..2.
      */
     public int verticalCheckType = 0;
     private String language;
     public long createdTime;
     /**
      * Set by startWithOptions, sent in the license request, and reset to "" by finishDetection.
      */
     private String advancedOption = "";
    /**
     * 自定义品牌展示的 logo 文件名，默认为空
     */
    public String logoFileName = "";

    /**
     * Used only when configMode is 1; start rejects that mode if this host or secondaryHost is
     * empty.
     */
    public String primaryHost = "";
    public String secondaryHost = "";
    /**
     * 1 makes start decrypt configData instead of calling the host endpoint; start sets it back to
     * 0, so each configData start must set it again.
     */
    public int configMode;
    public String configData;
    public ImageCallBack imageCallback = null;

    /**
     * Returns the single instance that every caller shares, so all fields here are per-process
     * session state.
     */
    public static LivenessSdk getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The instance is built when this holder class first loads, which happens on the first
     * getInstance call.
     */
    static final class SingletonHolder {
        private static final LivenessSdk INSTANCE = new LivenessSdk();
    }

    /**
     * Starts in host mode with no configData.
     */
    private LivenessSdk() {
        configMode = 0;
        configData = "";
    }

    //开始Liveness方法
     public final void start(Context context, final String token, final String language, final String host, PreCallback preCallback) {
        // Any throwable is reported as LIVENESS_UNKNOWN_ERROR through the pre-callback. That path
        // clears requestBusy only when this call had taken it.
        boolean busyTaken = false;
        // Saves the previous callback, token and language before replacing them, so that a request
        // rejected as busy can put them back.
        try {
            SdkReporter.reset();
            PreCallback previousCallback = this.preCallback;
            String previousToken = bizToken;
            String previousLanguage = this.language;
            this.preCallback = preCallback;
            bizToken = token;
            this.language = language;
            // onPreStart runs before any validation, so a callback gets onPreStart even when the
            // call then fails at once.
            if (preCallback != null) {
                preCallback.onPreStart();
            }

            // Errors reported before the busy check go through notifyPreErrorCode with the new
            // callback, which then clears that callback.
            if (context == null) {
                notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "context"));
                return;
            }
            if (token == null || "".equals(token)) {
                notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "token"));
                return;
            }

            // The application context is kept instead of the caller's, since it is stored in a
            // long-lived singleton and used later to start activities.
            appContext = context.getApplicationContext();

            boolean supported;
            PackageManager pm = appContext.getPackageManager();
            // A device counts as supported only with a back or front camera and API level 18 or
            // higher; either check failing ends the call with MOBILE_PHONE_NOT_SUPPORT.
            if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
                supported = false;
            } else {
                supported = Build.VERSION.SDK_INT >= 18;
            }

            if (!supported) {
                notifyPreError(ErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                return;
            }

            if (language != null) {
                PrefsStore.put(appContext, "megvii_liveness_language", language);
            }

            // configData mode needs both hosts and the blob; host mode needs only the host
            // argument.
            if (this.configMode == 1) {
                if (TextUtils.isEmpty(this.primaryHost)) {
                    notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "host1"));
                    return;
                }

                if (TextUtils.isEmpty(this.secondaryHost)) {
                    notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "host2"));
                    return;
                }

                if (TextUtils.isEmpty(this.configData)) {
                    notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "configData"));
                    return;
                }
            } else if (TextUtils.isEmpty(host)) {
                notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "host"));
                return;
            }

            // Check and set are done under the class lock so that two concurrent starts cannot
            // both see requestBusy false.
            synchronized (LivenessSdk.class) {
                // The rejected caller's callback is the one told; REQUEST_FREQUENTLY leaves
                // requestBusy and the field callback untouched in notifyPreError, then the running
                // session's callback, token and language are restored.
                if (requestBusy) {
                    notifyPreError(ErrorCode.REQUEST_FREQUENTLY);
                    this.preCallback = previousCallback;
                    bizToken = previousToken;
                    this.language = previousLanguage;
                    return;
                }
                requestBusy = true;
                // Records that this call owns the flag, so the outer catch clears it only in that
                // case.
                busyTaken = true;
            }

            PrefsStore.put(appContext, "megvii_liveness_host", host);
            // upload liveness request
            HostInfo hostInfo = new HostInfo(appContext);
            EventTracker.init("liveness-sdk");
            // Local copy of the field; it equals token, assigned earlier in this call.
            final String bizToken = this.bizToken;

            Map<String, Object> params = new HashMap<>();
            Context hostContext = hostInfo.context;
            // With phone-state permission, zid is a hash of the device id and Android id joined;
            // without it a random id is used instead.
            if (hostContext.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", "packageName") == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) hostInfo.context.getSystemService(Context.TELEPHONY_SERVICE);
                String deviceId = tm.getDeviceId();
                String android_id = Settings.Secure.getString(hostInfo.context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                params.put("zid", HostInfo.hash(deviceId + android_id));
            } else {
                Context context2 = hostInfo.context;
                // The random id is stored on first use, so zid stays the same across later starts
                // on this install.
                String localUUId = (String) PrefsStore.get(context2, "megvii_liveness_uuid", "");
                if ("".equals(localUUId)) {
                    localUUId = Base64.encodeToString(UUID.randomUUID().toString().getBytes(), Base64.DEFAULT);
                    PrefsStore.put(context2, "megvii_liveness_uuid", localUUId);
                }
                // Base64.DEFAULT ends its output with a newline; for a 36-char UUID string the 48
                // encoded chars plus that newline become 48 chars once CR, LF and spaces are
                // removed.
                params.put("zid", localUUId.replaceAll("\r|\n| ", ""));
            }

            String netStatus;
            // netLevel codes the network: 0 none or unknown, 1 Wi-Fi, 2 to 4 for 2G, 3G and 4G;
            // the switch below turns it into the reported string.
            byte netLevel = 0;
            Context netContext = hostInfo.context;
            ConnectivityManager cm = (ConnectivityManager) netContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            int netType;
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // With no active connected network the level stays 0 and net_status is sent as an
            // empty string.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                int type = activeNetworkInfo.getType();
                if (type == ConnectivityManager.TYPE_WIFI) {
                    netLevel = 1;
                } else {
                    if (type != ConnectivityManager.TYPE_MOBILE) {
                        netLevel = 0;
                    } else {
                        TelephonyManager tm = (TelephonyManager) netContext.getSystemService(Context.TELEPHONY_SERVICE);
                        netType = tm.getNetworkType();
                        // Mobile subtypes are grouped by generation; for example NETWORK_TYPE_LTE
                        // gives 4 and then "4G", and any subtype not listed gives 0.
                        switch (netType) {
                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_CDMA:
                            case TelephonyManager.NETWORK_TYPE_EDGE:
                            case TelephonyManager.NETWORK_TYPE_GPRS:
                            case TelephonyManager.NETWORK_TYPE_IDEN:
                                netLevel = 2;
                                break;
                            case TelephonyManager.NETWORK_TYPE_EHRPD:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_HSDPA:
                            case TelephonyManager.NETWORK_TYPE_HSPA:
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                            case TelephonyManager.NETWORK_TYPE_HSUPA:
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                netLevel = 3;
                                break;
                            case TelephonyManager.NETWORK_TYPE_LTE:
                                netLevel = 4;
                                break;
                            default:
                                netLevel = 0;
                                break;

                        }
                    }
                }
            }

            switch (netLevel) {
                case 1:
                    netStatus = "WIFI";
                    break;
                case 2:
                    netStatus = "2G";
                    break;
                case 3:
                    netStatus = "3G";
                    break;
                case 4:
                    netStatus = "4G";
                    break;
                default:
                    netStatus = "";
                    break;
            }

            params.put("net_status", netStatus);
            params.put("sdk_version", LivenessSdk.getSdkVersion());
            params.put("sdk_name", "MegLiveStill".concat(" ").concat("3.4.7A"));
            params.put("sdk_type", "MegLiveStill".concat(" ").concat("3.4.7A"));
            params.put("log_id", 1);
            params.put("sdk_language", SdkSettings.getLanguage(hostInfo.context));
            // This reads the platform value stored before this call; configData parsing further
            // down may change it for the next start.
            params.put("platform", SdkSettings.getPlatform(hostInfo.context) == 1 ? "faceid" : "midas");
            params.put("host_app", hostInfo.getAppName());
            params.put("host_app_version", hostInfo.getAppVersion());
            params.put("biz_token", bizToken);
            // The device event is built and reported before the config is fetched, so it is sent
            // even if the steps below fail.
            String extra = EventTracker.buildDeviceEvent(params);
            SdkReporter.report(extra);
            String token2 = token;
            if (this.configMode == 1) {
                // Reset first, so that a failed parse also leaves the instance in host mode.
                this.configMode = 0;
                String videoKey = "";
                try {
                    // The decryption key comes from the first 32 token chars via remapToken; a
                    // shorter token throws there and is reported as an illegal configData.
                    String authkey = remapToken(bizToken);
                    byte[] decode = Base64.decode(this.configData, 0);
                    byte[] decrypted = new AesDecryptor().process(authkey, decode);
                    String dataStr = new String(decrypted);
                    JSONObject dataObj = new JSONObject(dataStr);

                    // A missing option_code stores 0, so a value from an earlier session is not
                    // carried over.
                    int option_code = 0;
                    if (dataObj.has("option_code")) {
                        option_code = dataObj.optInt("option_code", 0);
                        SdkSettings.setOptionCode(this.appContext, option_code);
                    } else {
                        SdkSettings.setOptionCode(this.appContext, option_code);
                    }

                    if (dataObj.has("liveness_config")) {
                        JSONObject livenessObj = dataObj.getJSONObject("liveness_config");
                        // The video key is taken out before the config is stored, so the stored
                        // config does not contain it; it goes to LivenessManager as an argument
                        // instead.
                        videoKey = livenessObj.optString("encrypt_liveness_video_key", "");
                        livenessObj.remove("encrypt_liveness_video_key");
                        PrefsStore.put(appContext, "megvii_liveness_config", livenessObj.toString());
                    } else {
                        notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "missing_liveness_config"));
                        return;
                    }

                    // An agreement URL marks platform 2, which makes startLivenessActivity open
                    // GrantActivity, and then also needs sls_config; without the URL the platform
                    // is 1.
                    if (dataObj.has("sdk_agreement_url")) {
                        String url = dataObj.optString("sdk_agreement_url", "");
                        PrefsStore.put(appContext, "megvii_liveness_agreeUrl", url);
                        SdkSettings.setPlatform(this.appContext, 2);
                        if (dataObj.has("sls_config")) {
                            JSONObject slsConfig = dataObj.getJSONObject("sls_config");
                            Logger.log("slsConfig", slsConfig.toString());
                            PrefsStore.put(this.appContext, "megvii_sls_config", slsConfig.toString());
                        } else {
                            notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "missing_sls_config"));
                            return;
                        }

                    } else {
                        SdkSettings.setPlatform(this.appContext, 1);
                    }

                    // Stored token that finishDetection clears when the session ends.
                    PrefsStore.put(this.appContext, "megvii_liveness_bizToken", bizToken);

                } catch (Throwable ex) {
                    notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "configData"));
                    ex.printStackTrace();
                    return;
                }
                // Reached only after all required sections parsed; the manager takes over the rest
                // of the pre-start phase.
                LivenessManager.getInstance(this.appContext).startWithConfigData(token2, primaryHost, this.secondaryHost, this.advancedOption, videoKey);
            } else {
                LivenessManager manager = LivenessManager.getInstance(appContext);
                String advancedOption1 = advancedOption;
                EventTracker.init("liveness-sdk");
                SdkReporter.report(EventTracker.buildEvent("start_get_license_and_config", token, -1));
                // A new session id and new key helpers are set on the shared manager before each
                // license request.
                manager.sessionId = SessionIdProvider.newSessionId();
                manager.keyEncoder = new KeyEncoder();
                manager.decryptor = new AesDecryptor();
                if (!NetworkChecker.isNetworkAvailable(manager.context)) {
                    LivenessManager.notifyPreError(ErrorCode.NETWORK_ERROR);
                    return;
                }
                NativeLibLoader.load();
                if (!DeviceChecker.isSupported()) {
                    LivenessManager.notifyPreError(ErrorCode.MOBILE_PHONE_NOT_SUPPORT);
                    return;
                }
                // The first argument is 0 when a license time is already stored (greater than 0)
                // and 1 otherwise, for example 1 on a first run.
                String requestData = manager.buildRequestData(StorageUtil.getLicenseTime(manager.context) > 0L ? 0 : 1,
                        KeyEncoder.encode(UUID.randomUUID().toString(), "MegLiveStill 3.0.0A"), token, advancedOption1);
                if (requestData != null) {
                    HttpClient httpClient = HttpClient.getInstance();
                    Context managerContext = manager.context;
                    // LicenseCallback gets the response; this method returns right after sending,
                    // so the pre-start result arrives asynchronously.
                    LicenseCallback licenseCallback = new LicenseCallback(manager, token);
                    HashMap<String, String> body = new HashMap<>();
                    body.put("biz_token", token);
                    body.put("data", requestData);
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("User-Agent", new HostInfo(managerContext).getUserAgent());
                    // The endpoint path is joined directly to host, so a host ending in "/" gives
                    // a double slash.
                    httpClient.sendRequest(managerContext, host + "/faceid/v3/sdk/internal/get_license_and_config", body, headers, licenseCallback);
                    return;
                }
                // Reached only when buildRequestData returned null.
                LivenessManager.notifyPreErrorCode(ErrorCode.ILLEGAL_PARAMETER.code,
                        String.format(ErrorCode.ILLEGAL_PARAMETER.message, "request_data_is_null"));
            }
        } catch (Throwable ex) {
            // Uses the parameter, not the field, so the caller is told even if the failure came
            // before the field was set.
            if (preCallback != null) {
                preCallback.onPreFinish(token, ErrorCode.LIVENESS_UNKNOWN_ERROR.code, ThrowableFormatter.format(ex));
            }
            if (busyTaken) {
                requestBusy = false;
            }
        }

    }

    /**
     * Maps each of the first 32 token chars to a char of the table by its code XOR 1, modulo the
     * table length of 62; for example code 97 gives 96, and 96 % 62 gives index 34. Tokens shorter
     * than 32 chars make substring throw.
     */
    private static String remapToken(String originalToken) {
        String baseCodeTable = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNWPQRSTUVWXYZ";
        int length = baseCodeTable.length();
        String keyToken = originalToken.substring(0, 32);
        StringBuilder stringBuilder = new StringBuilder(keyToken);
        for (int i = 0; i < 32; i++) {
            char c = baseCodeTable.charAt((stringBuilder.charAt(i) ^ 1) % length);
            stringBuilder.setCharAt(i, c);
        }

        return stringBuilder.toString();
    }

    //开始Liveness方法
    public final void startWithOptions(Context context, String token, String language, String host, HashMap<String, Object> options, PreCallback callback) {
        try {
            // Options are applied before start runs, so the license request and the screens see
            // them; String.valueOf turns a null value into the text "null".
            if (options != null) {
                if (options.containsKey("advanced_option")) {
                    this.advancedOption = String.valueOf(options.get("advanced_option"));
                    PrefsStore.put(context, "advanced_option", this.advancedOption);
                }
                if (options.containsKey("logo_file_name")) {
                    this.logoFileName = String.valueOf(options.get("logo_file_name"));
                }
            }
            start(context, token, language, host, callback);
        } catch (Throwable ex) {
            // Covers failures while applying options; failures inside start are reported by
            // start's own catch.
            if (callback != null) {
                callback.onPreFinish(token, ErrorCode.LIVENESS_UNKNOWN_ERROR.code, ThrowableFormatter.format(ex));
            }
        }

    }

    //设置上下左右检测类型
    public final void setVerticalCheckType(int verticalCheckType) {
        // Only 0, 1 and 2 are kept; any other value, such as 5, becomes 0.
        if (verticalCheckType == 0
                || verticalCheckType == 1
                || verticalCheckType == 2) {
            this.verticalCheckType = verticalCheckType;
        } else {
            this.verticalCheckType = 0;
        }
    }

    //开始liveness检测页面
    public final void startLivenessActivity() {
        // Needs start to have set appContext and stored the platform and liveness config first.
        int type = SdkSettings.getPlatform(this.appContext);
        LivenessConfig livenessConfig = SdkSettings.getLivenessConfig(this.appContext);
        // The protocol status is reset to false each time, and each screen also gets false in its
        // intent.
        SdkSettings.setProtocolStatus(this.appContext, false);
        Intent intent;
        // Platform 2 always goes through GrantActivity whatever the liveness type; otherwise type
        // 1, 2 or 3 picks the screen, and every screen gets the same extras.
        if (type == 2) {
            intent = new Intent(appContext, GrantActivity.class);
            intent.putExtra("liveness_type", livenessConfig.livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", verticalCheckType);
            intent.putExtra("logoFileName", logoFileName);
            intent.putExtra("language", language);
            intent.putExtra("videoKey", LivenessManager.getInstance(this.appContext).videoKey);
            // NEW_TASK is needed because the activity is started from the application context, not
            // from an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else if (livenessConfig.livenessType == 1) {
            intent = new Intent(appContext, FmpLivenessActivity.class);
            intent.putExtra("liveness_type", livenessConfig.livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", verticalCheckType);
            intent.putExtra("logoFileName", logoFileName);
            intent.putExtra("language", language);
            intent.putExtra("videoKey", LivenessManager.getInstance(this.appContext).videoKey);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else if (livenessConfig.livenessType == 2) {
            intent = new Intent(appContext, ActionLivenessActivity.class);
            intent.putExtra("liveness_type", livenessConfig.livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", verticalCheckType);
            intent.putExtra("logoFileName", logoFileName);
            intent.putExtra("language", language);
            intent.putExtra("videoKey", LivenessManager.getInstance(this.appContext).videoKey);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else if (livenessConfig.livenessType == 3) {
            intent = new Intent(appContext, FmpColorfulActivity.class);
            intent.putExtra("liveness_type", livenessConfig.livenessType);
            intent.putExtra("protocol_status", false);
            intent.putExtra("verticalCheckType", verticalCheckType);
            intent.putExtra("logoFileName", logoFileName);
            intent.putExtra("language", language);
            intent.putExtra("videoKey", LivenessManager.getInstance(this.appContext).videoKey);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.appContext.startActivity(intent);
        } else {
            // An unknown liveness type ends the session through finishDetection instead of opening
            // a screen.
            finishDetection(ErrorCode.ILLEGAL_PARAMETER.code, String.format(ErrorCode.ILLEGAL_PARAMETER.message, "livenesstype"), null);
        }
    }

    public static void setManifestPackage(Context context, String name) {
        // A null or empty name is ignored, so the stored package value stays as it was.
        if (!TextUtils.isEmpty(name)) {
            PrefsStore.put(context, "megvii_liveness_manifest_package", name);
        }
    }

    // 检测是否已在检测中，未在检测中则标记为检测中
    public final boolean checkAndMarkBusy() {
        // Returns true when a detection is already running, after sending REQUEST_FREQUENTLY to
        // the registered callbacks; finishDetection then returns early, so both busy flags and the
        // session fields stay as they are.
        synchronized (LivenessSdk.class) {
            if (detectBusy) {
                notifyDetectFinish(ErrorCode.REQUEST_FREQUENTLY, null, null);
                return true;
            } else {
                detectBusy = true;
            }
        }
        return false;
    }

    /**
     * requestBusy covers the pre-start phase and detectBusy the detection screen; both are set
     * under the class lock and cleared without it in the notify and finish methods.
     */
    private volatile static boolean requestBusy = false;
    private volatile static boolean detectBusy = false;
    private PreCallback preCallback;

    /**
     * Reports a pre-start result by enum; any code but REQUEST_FREQUENTLY also ends the pre-start
     * phase by clearing requestBusy and the callback.
     */
    public final void notifyPreError(ErrorCode errorCode) {
        if (preCallback != null) {
            preCallback.onPreFinish(bizToken, errorCode.code, errorCode.message);
        }

        if (errorCode != ErrorCode.REQUEST_FREQUENTLY) {
            requestBusy = false;
        }

        if (errorCode != ErrorCode.REQUEST_FREQUENTLY) {
            preCallback = null;
        }
    }

    /**
     * Same rules as notifyPreError but with a raw code and message, used where the message is
     * formatted with the parameter's name.
     */
    public final void notifyPreErrorCode(int error, String message) {
        if (this.preCallback != null) {
            this.preCallback.onPreFinish(this.bizToken, error, message);
        }

        if (error != ErrorCode.REQUEST_FREQUENTLY.code) {
            requestBusy = false;
        }

        if (error != ErrorCode.REQUEST_FREQUENTLY.code) {
            this.preCallback = null;
        }
    }

    /**
     * The file callback gets the delta only for a successful finish with a non-empty delta, then
     * it is cleared so finishDetection does not call it again; finishDetection receives failedType
     * as its third argument.
     */
    public final void notifyDetectFinish(ErrorCode errorCode, String failedType, String delta) {
        if (detectCallbackWithFile != null
                && !TextUtils.isEmpty(delta)
                && errorCode == ErrorCode.LIVENESS_FINISH) {
            detectCallbackWithFile.onDetectFinish(bizToken, errorCode.code, errorCode.message, "".equals(failedType) ? null : failedType, delta);
            detectCallbackWithFile = null;
        }
        finishDetection(errorCode.code, errorCode.message, failedType);
    }

    /**
     * Each callback is called at most once and then cleared; an empty third argument reaches them
     * as null, and the file callback gets "" as its file.
     */
    public final void finishDetection(int errorCode, String description, String delta) {
        if (detectCallback != null) {
            detectCallback.onDetectFinish(bizToken, errorCode, description, "".equals(delta) ? null : delta);
            detectCallback = null;
        }

        if (detectCallbackWithFile != null) {
            detectCallbackWithFile.onDetectFinish(bizToken, errorCode, description, "".equals(delta) ? null : delta, "");
            detectCallbackWithFile = null;
        }

        // REQUEST_FREQUENTLY is only a rejection of a second caller, so the running session's
        // flags and fields are not reset.
        if (errorCode == ErrorCode.REQUEST_FREQUENTLY.code) {
            return;
        }

        // Every other code ends the session: both busy flags are released, per-session options and
        // the token are cleared, and the stored token is emptied.
        detectBusy = false;
        requestBusy = false;
        language = "";
        advancedOption = "";
        logoFileName = "";

        Logger.log("onDetectFinish", "failedType=" + description + ",delta is " + (delta == null || "".equals(delta) ? "null" : "not null"));
        bizToken = "";
        SdkReporter.reset();
        PrefsStore.put(appContext, "megvii_liveness_bizToken", "");
    }

    /**
     * Sends the chosen image string to the image listener, or does nothing when none is set.
     */
    public final void dispatchImage(String bestImg) {

        if (imageCallback != null) {
            imageCallback.onImageCallBack(bestImg);
        }
    }

    //获取sdkVersion
    public static String getSdkVersion() {
        // Same text that start sends as sdk_version, sdk_name and sdk_type.
        return "MegLiveStill".concat(" ").concat("3.4.7A");
    }

    //获取编译时间戳
    public static String getBuildTag() {
        return "fda5764d05fd05bef4ee74c0ed790ce4f4ac5bd6,67,20210123170912";
    }

}
