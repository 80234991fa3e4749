/*
 * Holds the logged-in user's session in static fields behind the single INSTANCE. login copies
 * values out of a LoginResponse and also pushes related data into AppHolder, ShopSession,
 * FeatureSwitch and FeeConfig. release resets the local fields and calls release on those holders.
 * Getters return null or false until login runs, and again after release.
 */
package com.talnevel.welriren.data.session;

import com.talnevel.welriren.data.response.LoginResponse;
import com.talnevel.welriren.data.response.RnInfoBean;
import com.talnevel.welriren.data.response.SysParamBean;
import com.talnevel.welriren.utils.AppPreferences;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class UserSession {
  private static String reportSwitch;
    private static String reportFlag;

    public static final UserSession INSTANCE = new UserSession();

    private UserSession() {
    }

    /**
     * setLoggedIn changes only this flag, unlike login and release, which also update the other
     * fields and holders.
     */
    private static boolean loggedIn = false;

    /**
     * 手机号
     */
    private static String phoneNumber = null;
    /**
     * 是否绑定银行卡
     */
    private static boolean bankCardBound = false;

    private static String packageMac = null;

    /**
     * 用户token
     */
    private static String accessToken = null;

    /**
     * 交易标识
     */
    private static String tradeFlag = null;


    public final String getPhoneNumber() {
        return phoneNumber;
    }

    public final void setBankCardBound(boolean bankCardBound) {
        UserSession.bankCardBound = bankCardBound;
    }

    public final boolean isBankCardBound() {
        return bankCardBound;
    }

    public final String getPackageMac() {
        return packageMac;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final String getTradeFlag() {
        return tradeFlag;
    }

    public final void setLoggedIn(boolean loggedIn) {
        UserSession.loggedIn = loggedIn;
    }

    public final boolean isLoggedIn() {
        return loggedIn;
    }


    public final void login(LoginResponse loginResp) {
        // Throws for a null response before any state is touched.
        Intrinsics.checkParameterIsNotNull(loginResp, "response");
        // The flag is set first, so an exception in a later step leaves the session marked logged
        // in with only the earlier fields filled.
        UserSession.loggedIn = true;
        AppHolder.INSTANCE.setBtSupport(loginResp.getBtSupport());//!!!支持蓝牙设备
        AppHolder.INSTANCE.updateActivity(loginResp.getTermType(), loginResp.getTermNo());
        packageMac = loginResp.getPackageMac();
        phoneNumber = loginResp.getPhoneNumber();
        accessToken = loginResp.getAccessToken();
        UserSession.reportFlag = loginResp.getReportFlag();
        UserSession.reportSwitch = loginResp.getReportSwtich();

        ShopSession.INSTANCE.setShopId(loginResp.getShopId());
        ShopSession.INSTANCE.setShopName(loginResp.getShopName());
        ShopSession.INSTANCE.setShopNo(loginResp.getShopNo());
        ShopSession.INSTANCE.setAuthUserName(loginResp.getUserName());
        // Only the exact string "Y" enables the shop; null, "y" or any other value gives false.
        ShopSession.INSTANCE.setEnabled(Intrinsics.areEqual(loginResp.getInputInviteCode(), "Y"));
        tradeFlag = loginResp.getTradeFlag();
        // Counts as bound only when the status is exactly "1"; null or any other value counts as
        // unbound.
        bankCardBound = Intrinsics.areEqual("1", loginResp.getBankCardStatus());
        String status = loginResp.getStatus();
        // A null status leaves the earlier freeze status unchanged.
        if (status != null) {
            FeatureSwitch.INSTANCE.setFreezeStatus(FeatureSwitch.INSTANCE.parseFreezeStatus(status));
        }
        List<RnInfoBean> rnInfoList = loginResp.getRnInfoList();
        // Only the first entry is read. A null or empty list leaves the auth status and error
        // image unchanged.
        if (rnInfoList != null && !rnInfoList.isEmpty()) {
            RnInfoBean rnInfoBean = rnInfoList.get(0);
            String authStatus = rnInfoBean.getStatus();
            FeatureSwitch.INSTANCE.setAuthStatus(FeatureSwitch.INSTANCE.parseAuthStatus(authStatus));
            FeatureSwitch.INSTANCE.setErrorImageNo(rnInfoBean.getErrorImageNo());

        }
        List<SysParamBean> sysParameters = loginResp.getSysParameters();
        if (sysParameters != null && !sysParameters.isEmpty()) {
            FeeConfig.INSTANCE.applyParams(sysParameters);
        }

        // Runs last, after the freeze status may have been updated above.
        FeatureSwitch.INSTANCE.expireFreeze();
    }

    public final void release() {
        UserSession.loggedIn = false;
        AppHolder.INSTANCE.release();
        AppPreferences.INSTANCE.setAuthenticated(false);
        String str = null;
        packageMac = str;
        phoneNumber = str;
        accessToken = str;
        tradeFlag = str;
        bankCardBound = false;
        FeatureSwitch.INSTANCE.release();
        FeeConfig.INSTANCE.release();
        ShopSession.INSTANCE.release();
    }
}
