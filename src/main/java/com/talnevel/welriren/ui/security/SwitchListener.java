/*
 * Callback that reports the new open state when a switch is toggled.
 */
package com.talnevel.welriren.ui.security;

public interface SwitchListener {
    void onSwitchToggled(boolean open);    // 开关状态切换

}
