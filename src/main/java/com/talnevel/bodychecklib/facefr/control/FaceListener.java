/*
 * Callback with two events: a boolean state change and a capture completion.
 */
package com.talnevel.bodychecklib.facefr.control;

public interface FaceListener {

	void onFaceStateChanged(boolean state);
	void onFaceCaptured();
}
