/*
 * Holds one process-wide copy of the latest insurance channel response, so different screens can
 * share the channel list. Callers set it with setInsuranceChannelResponse and read it back later.
 */
package com.talnevel.welriren.ui.security;

import com.talnevel.welriren.data.response.InsuranceChannelResponse;

/**
 * 保险管理类
 */
public class InsuranceManager {
    private InsuranceChannelResponse insuranceChannelResponse;

    public static InsuranceManager getInstance() {
        return Holder.instance;
    }

    private InsuranceManager() {

    }

    public InsuranceChannelResponse getInsuranceChannelResponse() {
        return insuranceChannelResponse;
    }

    public void setInsuranceChannelResponse(InsuranceChannelResponse insuranceChannelResponse) {
        this.insuranceChannelResponse = insuranceChannelResponse;
    }

    /**
     * This returns false when no response has been stored or the stored response has an empty
     * channel list; it calls getChannels() without checking it for null.
     */
    public boolean hasChannels() {
        return insuranceChannelResponse != null
                && (!insuranceChannelResponse.getChannels().isEmpty());
    }

    /**
     * The instance is created when Holder is first loaded, which happens on the first getInstance
     * call; the JVM runs that class setup once.
     */
    private static class Holder {
        private static final InsuranceManager instance = new InsuranceManager();
    }
}
