/*
 * Implements FaceController by creating a BodyView inside the caller's ViewGroup on the first show
 * and wiring a BodyCaptureController to it. That controller then receives the listener, the frame
 * bounds and the enabled flag, and starts capturing. The frame setters and setEnabledFlag only
 * store values, so they must be called before that first show to take effect. Later show calls
 * reuse the same view and controller. Pause stops capture, release also removes the view, and the
 * next show builds a fresh view and controller.
 */
package com.talnevel.bodychecklib.facefr.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.talnevel.bodychecklib.facefr.capture.BodyCaptureController;
import com.talnevel.bodychecklib.facefr.view.BodyView;

import java.util.List;

public class FaceControllerImpl implements FaceController{
	
	private String mTitle = "";
	private Context mContext;
	private int frameX,frameY,frameWidth,frameHeight;
	private boolean enabledFlag;
	private FaceListener listener;
	private BodyView view;
	private BodyCaptureController pictureController;
	
	public  FaceControllerImpl() {
		
	}
	public FaceControllerImpl(Context context) {
		mContext = context;
	}


	@Override
	public void setListener(FaceListener listener) {
		this.listener = listener;
		// The listener is forwarded at once when a controller exists, so it can be replaced after
		// show; before show it is stored and handed over there.
		if(pictureController != null) {
			pictureController.setListener(this.listener);
		}
		
	}

	@Override
	public boolean show(ViewGroup viewGroup) {
		if(viewGroup==null) {
			return false;
		}
		if(view==null) {
			view = new BodyView(mContext,null);
			viewGroup.addView(view);
			view.setVisibility(View.VISIBLE);
			pictureController = new BodyCaptureController(mContext, view);
			pictureController.setListener(listener);
			pictureController.setFrameX(frameX);
			pictureController.setFrameY(frameY);
			pictureController.setFrameWidth(frameWidth);
			pictureController.setFrameHeight(frameHeight);
			pictureController.setEnabledFlag(enabledFlag);
			view.setInnerCallBack(pictureController);
			pictureController.startCapture();
			return true;
		}else {
			view.setVisibility(View.VISIBLE);
			pictureController.startCapture();
			return true;
		}
		
	}
	
	@Override
	public boolean release() {
		// Only the view is dropped; the capture controller is stopped but kept, so getBitmapList and
		// getResultText still answer after release.
		if(view!=null) {
			pictureController.stopCapture();
			view.setVisibility(View.GONE);
			((ViewGroup)view.getParent()).removeView(view);
			view = null;
		}
		return true;
	}

	@Override
	public boolean pause() {
		if(pictureController!=null) {
			pictureController.stopCapture();
		}
		return true;
	}
	
	@Override
	public List<Bitmap> getBitmapList() {
		if(pictureController!=null) {
			Log.e("wsl","getBmpList  size====" +pictureController.getBitmapList().size());
			return pictureController.getBitmapList();
		}
		// Returns null, not an empty list, before the first show.
		return null;
	}
	
	@Override
	public String getResultText() {
		if(pictureController!=null) {
			return pictureController.getResultText();
		}else {
			return null;
		}	
	}
		
	@Override
	public void setFrameX(int value) {
		this.frameX = value;
	}
	@Override
	public void setFrameY(int value) {
		this.frameY = value;
	}
	@Override
	public void setFrameWidth(int value) {
		this.frameWidth = value;
	}
	@Override
	public void setFrameHeight(int value) {
		this.frameHeight = value;
	}
	@Override
	public void setEnabledFlag(boolean value) {
		this.enabledFlag = value;
	}
	
}
