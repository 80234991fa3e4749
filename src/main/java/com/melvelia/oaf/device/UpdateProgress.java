/*
 * Holds one immutable progress value, which is passed on to the listener unchanged.
 */
package com.melvelia.oaf.device;

/**
 * Progress of a firmware download, in percent.
 */
public class UpdateProgress {

    private final double percentage;

    public UpdateProgress(double percentage) {
        this.percentage = percentage;
    }

    public double getPercentage() {
        return percentage;
    }
}
