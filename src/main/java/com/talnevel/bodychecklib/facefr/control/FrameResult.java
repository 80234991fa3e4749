/*
 * Single callback carrying an integer step; PictureControllerImpl sends 1 on next.
 */
package com.talnevel.bodychecklib.facefr.control;

public interface FrameResult {
	void onNextStep(int state);
}
