/*
 * Runs a pending action only after its unsatisfied validators have been handled one at a time, and
 * one instance is shared through companion.getInstance(). Callers must call setAction first,
 * because it clears any earlier state, then addValidator for each precondition, then proceed. Each
 * proceed either waits on the current validator, prompts the next queued one, or runs the action
 * and resets.
 */
package com.talnevel.welriren.service.actionchain;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Runs an action only after all of its unsatisfied validators have been handled.
 */
public final class ActionChain {

    public static final Companion companion = new Companion(null);
    private ChainState state = new ChainState();

    /**
     * Clears earlier validators before storing the action, so any validators added before this
     * call are lost.
     */
    public final ActionChain setAction(Action action) {
        Intrinsics.checkParameterIsNotNull(action, "action");
        this.clear();
        this.state.setAction(action);
        return this;
    }

    public final ActionChain addValidator(Validator validator) {
        Intrinsics.checkParameterIsNotNull(validator, "valid");
        // Validators that are already satisfied are dropped here, so only failing ones are queued,
        // in call order.
        if (validator.isValid()) {
            return this;
        } else {
            this.state.addValidator(validator);
            return this;
        }

    }

    /**
     * Example: with A and B queued, the first call makes A current and calls its onInvalid. Later
     * calls return while A is still invalid. Once A holds, a call makes B current. Once B holds
     * and the queue is empty, the action runs.
     */
    public final void proceed() {
        // stay put while the validator being handled is still unsatisfied
        if (this.state.getCurrentValidator() != null) {
            Validator current = this.state.getCurrentValidator();
            if (current == null) {
                Intrinsics.throwNpe();
            }

            if (!current.isValid()) {
                return;
            }
        }

        // With an empty queue and no action stored, the else branch polls null and only resets the
        // current validator.
        if (this.state.getValidators().size() == 0 && this.state.getAction() != null) {
            Action action = this.state.getAction();
            if (action == null) {
                Intrinsics.throwNpe();
            }

            action.call();
            // Clearing after the call means a repeated proceed does not run the same action twice.
            this.clear();
        } else {
            Validator next = this.state.getValidators().poll();
            this.state.setCurrentValidator(next);
            if (next != null) {
                next.onInvalid();
            }
        }
    }

    public final void clear() {
        this.state.getValidators().clear();
        this.state.setAction((Action) null);
        this.state.setCurrentValidator((Validator) null);
    }

    public static final class Companion {
        public final ActionChain getInstance() {
            return ActionChain.Holder.INSTANCE.getInstance();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    private  static final class Holder {
        private static final ActionChain instance = new ActionChain();
        public static final Holder INSTANCE;

        public final ActionChain getInstance() {
            return instance;
        }

        static {
            Holder holder = new Holder();
            INSTANCE = holder;
        }
    }
}
