/*
 * Identifies transaction steps by an integer code and finds the step that follows a given one in
 * an ordered list. Equality and hashing use the code alone.
 */
package com.newland.me.module.emv;

import java.util.ArrayList;
import java.util.List;

/**
 * A step instance which can be used switch current transfer step
 */
public class TransStep {
    /**
     * Shared constants with distinct codes, so under equals each one matches only itself.
     */
    static TransStep STEP_INIT = new TransStep(0);
    static TransStep STEP_READ_CARD = new TransStep(1);
    static TransStep STEP_APP_SELECT = new TransStep(2);
    static TransStep STEP_DATA_AUTH = new TransStep(3);
    static TransStep STEP_ONLINE = new TransStep(4);
    static TransStep STEP_ONLINE_START = new TransStep(5);
    static TransStep STEP_SECOND_ISSUANCE = new TransStep(6);
    static TransStep STEP_FINISH = new TransStep(7);
    static TransStep STEP_FALLBACK = new TransStep(8);

    private int code;

    TransStep(int code) {
        this.code = code;
    }

    /**
     * Each factory returns a new list that starts at STEP_INIT and holds one step after it.
     */
    public static List<TransStep> getDefaultSteps() {
        List<TransStep> steps = new ArrayList<TransStep>();
        steps.add(STEP_INIT);
        steps.add(STEP_ONLINE);
        return steps;
    }

    public static List<TransStep> getAppSelectSteps() {
        List<TransStep> steps = new ArrayList<TransStep>();
        steps.add(STEP_INIT);
        steps.add(STEP_APP_SELECT);
        return steps;
    }

    public static List<TransStep> getFallbackSteps() {
        List<TransStep> steps = new ArrayList<TransStep>();
        steps.add(STEP_INIT);
        steps.add(STEP_FALLBACK);
        return steps;
    }

    /**
     * 获取下一步操作的Step
     */
    public TransStep nextStep(List<TransStep> allowedSteps) {
        // Counts up to and including the first match, so i ends as the index after it. With [INIT,
        // ONLINE], INIT gives i = 1 and returns ONLINE, and ONLINE gives i = 2 and returns null. A
        // step not in the list also ends with i equal to the size and returns null.
        int i = 0;
        for (TransStep step : allowedSteps) {
            ++i;
            if (step.code == this.code) {
                break;
            }
        }
        return i < allowedSteps.size() ? allowedSteps.get(i) : null;
    }

    @Override
    public boolean equals(Object that) {
        if (that == this) {
            return true;
        }
        if (!(that instanceof TransStep)) {
            return false;
        }
        TransStep s = (TransStep) that;
        if (s.code != this.code) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Matches equals, so map lookups such as STEP_PBOC_CODES find a step by its code.
        return code;
    }

}
