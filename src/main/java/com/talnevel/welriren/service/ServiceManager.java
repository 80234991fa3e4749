/*
 * Runs a business action behind a chosen set of checks: each method builds a chain from
 * ActionChain.companion.getInstance(), sets the action, adds validators in a fixed order and calls
 * proceed(). The methods differ only in which of the real-name, terminal-bind and card-bind
 * validators they add, each built with the caller's activity.
 */
package com.talnevel.welriren.service;

import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.talnevel.welriren.service.actionchain.Action;
import com.talnevel.welriren.service.actionchain.ActionChain;
import com.talnevel.welriren.service.validator.BindCardValidator;
import com.talnevel.welriren.service.validator.BindTerminalValidator;
import com.talnevel.welriren.service.validator.RealNameValidator;

/**
 * Service 层统一入口：以固定的校验器组合执行业务动作。
 */
public final class ServiceManager {

    /**
     * Single shared instance; the private constructor keeps callers from making others.
     */
    public static final ServiceManager INSTANCE = new ServiceManager();

    private ServiceManager() {}

    /**
     * 完整流程：实名 → 绑码 → 绑卡 → 执行业务
     */
    public void runFullFlow(@NonNull Action action, @NonNull FragmentActivity activity) {
        // Adds all three validators, real-name first, then terminal bind, then card bind;
        // proceed() comes only after the action and every validator are set.
        ActionChain.companion.getInstance()
            .setAction(action)
            .addValidator(new RealNameValidator(activity))
            .addValidator(new BindTerminalValidator(activity))
            .addValidator(new BindCardValidator(activity))
            .proceed();
    }

    /**
     * 执行流程：实名 → 绑码 → 执行业务
     */
    public void runNoNotifyFlow(@NonNull Action action, @NonNull FragmentActivity activity) {
        // Same two validators as runPayFlow: real-name, then terminal bind, with no card check.
        ActionChain.companion.getInstance()
            .setAction(action)
            .addValidator(new RealNameValidator(activity))
            .addValidator(new BindTerminalValidator(activity))
            .proceed();
    }

    /**
     * 验证流程：实名 → 绑码 → 检查绑卡 → 执行业务
     */
    public void runVerifiedFlow(@NonNull Action action, @NonNull FragmentActivity activity) {
        // Builds exactly the same chain as runFullFlow.
        ActionChain.companion.getInstance()
            .setAction(action)
            .addValidator(new RealNameValidator(activity))
            .addValidator(new BindTerminalValidator(activity))
            .addValidator(new BindCardValidator(activity))
            .proceed();
    }

    /**
     * 单步流程：只检查实名
     */
    public void runSingleStep(@NonNull Action action, @NonNull FragmentActivity activity) {
        // Only the real-name validator guards the action here.
        ActionChain.companion.getInstance()
            .setAction(action)
            .addValidator(new RealNameValidator(activity))
            .proceed();
    }

    /**
     * 支付流程：实名 → 绑码 → 执行业务
     */
    public void runPayFlow(@NonNull Action action, @NonNull FragmentActivity activity) {
        ActionChain.companion.getInstance()
            .setAction(action)
            .addValidator(new RealNameValidator(activity))
            .addValidator(new BindTerminalValidator(activity))
            .proceed();
    }

    /**
     * 快捷流程：实名 → 绑卡
     */
    public void runQuickFlow(@NonNull Action action, @NonNull FragmentActivity activity) {
        // Skips the terminal-bind validator, going from real-name straight to card bind.
        ActionChain.companion.getInstance()
            .setAction(action)
            .addValidator(new RealNameValidator(activity))
            .addValidator(new BindCardValidator(activity))
            .proceed();
    }
}
