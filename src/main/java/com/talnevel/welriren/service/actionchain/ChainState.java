/*
 * A plain mutable holder for one chain's pending action, its first-in-first-out queue of
 * validators, and the validator being handled. ActionChain reads and writes it, and the queue is
 * returned directly so callers poll and clear it in place.
 */
package com.talnevel.welriren.service.actionchain;

import java.util.ArrayDeque;
import java.util.Queue;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds the pending action, the queued validators and the validator currently being handled.
 */
public final class ChainState {

    public static final Companion companion = new Companion(null);
    private Action action;
    /**
     * ArrayDeque keeps insertion order for poll and rejects null elements.
     */
    private final Queue<Validator> validators = new ArrayDeque();
    private Validator currentValidator;

    public final void setAction(Action action) {
        this.action = action;
    }

    public final Action getAction() {
        return this.action;
    }

    public final Queue<Validator> getValidators() {
        return this.validators;
    }

    /**
     * Null means no validator is currently being handled.
     */
    public final void setCurrentValidator(Validator currentValidator) {
        this.currentValidator = currentValidator;
    }

    public final Validator getCurrentValidator() {
        return this.currentValidator;
    }

    public final ChainState addValidator(Validator valid) {
        Intrinsics.checkParameterIsNotNull(valid, "valid");
        this.validators.add(valid);
        return this;
    }

    public static final class Companion {

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
