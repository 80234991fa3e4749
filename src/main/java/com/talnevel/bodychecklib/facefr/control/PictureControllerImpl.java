/*
 * Implements PictureController by adding a PictureView to the caller's ViewGroup on the first show
 * and attaching a CaptureControllerImpl to it. It then starts capture and caches the view's focus
 * image, face frame and two buttons. A listener reaches the capture controller whether it is set
 * before or after show. The next button reports step 1 to whichever listener is current at click
 * time. Later show calls reuse the view and restart capture; release removes the view, so the next
 * show builds everything anew.
 */
package com.talnevel.bodychecklib.facefr.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.talnevel.bodychecklib.facefr.capture.CaptureListener;
import com.talnevel.bodychecklib.facefr.capture.CaptureControllerImpl;
import com.talnevel.bodychecklib.facefr.view.PictureView;
import com.talnevel.bodychecklib.common.view.FocusImg;

public class PictureControllerImpl implements PictureController {

	private Context mContext;

	private PictureView pictureView;
	private FrameResult listener;
	private CaptureListener controller;
	private FocusImg focusImg;
	private ImageView faceFrame;
	private Button nextButton;
	private Button takePicButton;


	public PictureControllerImpl(Context context) {
		this.mContext = context;
	}

	@Override
	public void setListener(FrameResult listener) {
		this.listener = listener;
		if (controller != null) {
			controller.setDetectListener(this.listener);
		}
	}

	@Override
	public boolean show(ViewGroup viewGroup) {
		if (viewGroup == null) {
			return false;
		}
		// Any exception during setup or restart is printed and turned into a false return instead
		// of propagating.
		try {
			if (pictureView == null) {
				pictureView = new PictureView(mContext, null);
				viewGroup.addView(pictureView);
				pictureView.setVisibility(View.VISIBLE);
				controller = new CaptureControllerImpl(mContext, pictureView);
				controller.setDetectListener(listener);
				controller.startCapture();
				focusImg = pictureView.getFocusImg();
				faceFrame = pictureView.getFaceFrame();
				nextButton = pictureView.getBtnNext();
				takePicButton = pictureView.getBtnTakePic();
				// The starting layout shows the face frame and the take-picture button and hides
				// the focus image.
				setFaceFrameVisible(true);
				setFocusImgVisible(false);
				setTakePicVisible(true);
				nextButton .setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The field is read at click time, so a listener set after show is still
						// used; with none set, the click is ignored.
						if (listener != null) {
							listener.onNextStep(1);
						}
					}
				});
				return true;
			} else {
				pictureView.setVisibility(View.VISIBLE);
				controller.startCapture();
				return true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;

	}

	@Override
	public boolean release() {
		// The view is dropped and capture stopped; the controller is kept, so getBitmap still
		// works after release.
		if (pictureView != null) {
			pause();
			pictureView.setVisibility(View.GONE);
			((ViewGroup) pictureView.getParent()).removeView(pictureView);
			pictureView = null;
		}
		return true;
	}

	@Override
	public boolean pause() {
		if (controller != null) {
			controller.stopCapture();
		}
		return true;
	}

	@Override
	public Bitmap getBitmap() {
		// Null before the first show; otherwise whatever the capture controller holds.
		if (controller != null) {

			return controller.getFrameBitmap();
		} else {
			return null;
		}

	}

	/**
	 * Each visibility helper does nothing until show has cached its widget; hiding uses INVISIBLE,
	 * which keeps the widget's layout space.
	 */
	public void setFaceFrameVisible(boolean visible) {

		if (faceFrame == null) {
			return;
		}
		if (!visible) {
			faceFrame.setVisibility(View.INVISIBLE);
		} else {
			faceFrame.setVisibility(View.VISIBLE);
		}
		return;
	}

	public void setFocusImgVisible(boolean visible) {
		if (focusImg == null) {
			return;
		}
		if (!visible) {

			focusImg.setVisibility(View.INVISIBLE);
		} else {
			focusImg.setVisibility(View.VISIBLE);
		}
		return;
	}
	
	@Override
	public void setTakePicVisible(boolean visible) {
		if (takePicButton == null) {
			return;
		}
		if (!visible) {

			takePicButton.setVisibility(View.INVISIBLE);
		} else {
			takePicButton.setVisibility(View.VISIBLE);
		}
		return;
	}
}
