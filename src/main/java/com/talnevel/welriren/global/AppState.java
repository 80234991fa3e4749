/*
 * Keeps a few process-wide values (a pending code, a pending flag, and mark, status and shopcoupId
 * strings) in static fields behind a singleton. Because the fields are static, every caller sees
 * the same values for the life of the process, and only the setters change them.
 */
package com.talnevel.welriren.global;

public final class AppState {

    private static int pendingCode = 0;
    /**
     * Null until first set, so callers must treat null as unset, not as false.
     */
    private static Boolean pendingFlag = null ;
    private static String mark = "";
    private static String status = "";
    private static String shopcoupId = "";

    public static final AppState INSTANCE;

    public final void setPendingCode(int pendingCode) {
        AppState.pendingCode = pendingCode;
    }

    public final int getPendingCode() {
        return pendingCode;
    }

    public final void setPendingFlag(Boolean pendingFlag) {
        AppState.pendingFlag = pendingFlag;
    }

    public final Boolean getPendingFlag() {
        return pendingFlag;
    }

    public final String getMark() {
        return mark;
    }

    public final void setMark(String mark) {
        // Throws on null, so mark, status and shopcoupId are never null and start as empty
        // strings.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(mark, "<set-?>");
        AppState.mark = mark;
    }

    public final String getStatus() {
        return status;
    }

    public final void setStatus(String status) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(status, "<set-?>");
        AppState.status = status;
    }

    public final String getShopcoupId() {
        return shopcoupId;
    }

    public final void setShopcoupId(String shopcoupId) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(shopcoupId, "<set-?>");
        AppState.shopcoupId = shopcoupId;
    }

    private AppState() {
    }

    static {
        AppState appState = new AppState();
        INSTANCE = appState;
    }
}
