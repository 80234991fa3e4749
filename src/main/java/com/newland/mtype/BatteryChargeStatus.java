/*
 * The charging state reported for the battery, including when no battery is present.
 */
package com.newland.mtype;

/**
 * Whether the battery is charging.
 */
public enum BatteryChargeStatus {
    NOT_CHARGING, CHARGING, FULL, NO_BATTERY
}
