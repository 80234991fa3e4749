/*
 * A holder whose liveness type starts at 1, the still mode.
 */
package com.megvii.meglive_sdk.model;

/**
 * The licence answer's liveness configuration: 1 still (FMP), 2 actions, 3 colours.
 */
public class LivenessConfig {
    public int livenessType = 1;
}
