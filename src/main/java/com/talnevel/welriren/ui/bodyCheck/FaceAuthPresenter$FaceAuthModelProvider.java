package com.talnevel.welriren.ui.bodyCheck;

import com.talnevel.welriren.data.api.FaceAuthApiImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the lazy initializer for the presenter's API object, built once on first access.
 */
final class FaceAuthPresenter$FaceAuthModelProvider extends Lambda implements Function0 {
    final FaceAuthActivity activity;

    @Override
    public Object invoke() {
        return this.createFaceAuthApi();
    }

    public final FaceAuthApiImpl createFaceAuthApi() {
        // The activity is used as the lifecycle provider, so requests are tied to that activity's
        // lifecycle.
        return new FaceAuthApiImpl(this.activity);
    }

    FaceAuthPresenter$FaceAuthModelProvider(FaceAuthActivity activity) {
        super(0);
        this.activity = activity;
    }
}
