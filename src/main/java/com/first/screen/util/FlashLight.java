/*
 * Lights the camera flash as a torch along one of two paths chosen by Build.MANUFACTURER. On
 * Samsung, turnOn adds a 1x1 overlay SurfaceView to the window manager; surfaceCreated then opens
 * the camera, binds the preview to the surface and sets torch mode. On other devices, turnOn opens
 * the camera and sets torch mode directly. mIsWork records the requested state, and toggle picks
 * turnOn or turnOff from it. mCamera is shared by the surface callbacks and the on and off
 * methods, and is released and set to null on turnOff and on failure.
 */
package com.first.screen.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.io.IOException;

/**
 * Switches the camera flash into torch mode and back, sending ACTION_FLASHLIHGT_ON or
 * ACTION_FLASHLIHGT_OFF after each successful change (and the off one when the Samsung path cannot
 * open the camera). The surface callbacks serve the Samsung path.
 */
public class FlashLight implements SurfaceHolder.Callback {
	private static final String TAG = FlashLight.class.getSimpleName();
	
	/**
	 * Built from the class name, so these action strings do not collide with other classes'
	 * actions.
	 */
	public static final String ACTION_FLASHLIHGT_ON = FlashLight.class.getName() + ".ACTION_FLASHLIHGT_ON";
	public static final String ACTION_FLASHLIHGT_OFF = FlashLight.class.getName() + ".ACTION_FLASHLIHGT_OFF";

	/**
	 * On the Samsung path this is true from turnOn onward, even before surfaceCreated has opened
	 * the camera.
	 */
	private boolean mIsWork = false;
	private Camera mCamera = null;
	private Context mContext = null;
	private SurfaceView mPreview = null;
	private WindowManager mWM = null;
	private WindowManager.LayoutParams mLayoutParams = null;

	public FlashLight(Context context) {
		this.mContext = context;
		initSurfaceViewForFlashLight();
	}

	/**
	 * Builds a 1x1 pixel view and an overlay window at (1,1) from the top left that takes no focus
	 * and no touches, so a preview surface exists without blocking what lies beneath.
	 */
	private void initSurfaceViewForFlashLight() {
		mPreview = new SurfaceView(mContext);
		mPreview.setLayoutParams(new ViewGroup.LayoutParams(1, 1));
		mPreview.setVisibility(View.VISIBLE);
		// Registering this object makes surfaceCreated run once turnOn adds the view to the window
		// manager.
		mPreview.getHolder().addCallback(this);
		mPreview.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		mLayoutParams = new WindowManager.LayoutParams();
		mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mLayoutParams.format = PixelFormat.TRANSLUCENT;
		mLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		mLayoutParams.width = 1;
		mLayoutParams.height = 1;
		mLayoutParams.x = 1;
		mLayoutParams.y = 1;
		mWM = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		LogUtil.i(TAG, "surfaceCreated");
		// Reuses a camera that is already open; otherwise opens the default camera.
		if(mCamera == null)
		{
			try {
				this.mCamera = Camera.open();
			} catch (Exception e) {
				// The on broadcast was already sent: drop the overlay and report the torch off.
				mIsWork = false;
				mWM.removeView(mPreview);
				mContext.sendBroadcast(new Intent(ACTION_FLASHLIHGT_OFF));
				return;
			}
		}

		try {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			// The preview is attached to the overlay surface before torch mode is set and the
			// preview started.
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			// The camera is released and nulled so it is not left held; mIsWork stays true, so the
			// next toggle calls turnOff.
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
			return;
		}
		Camera.Parameters params = mCamera.getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		mCamera.setParameters(params);
		mCamera.startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		LogUtil.i(TAG, "surfaceChanged");
		// Rebinds the preview to the changed surface. Any other exception is ignored, including
		// the case where surfaceCreated left mCamera null.
		try {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
			if (mCamera != null) {
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only logs; the overlay is removed and the camera released in turnOff.
		LogUtil.i(TAG, "surfaceDestroyed");
	}

	public boolean isWorking() {
		return mIsWork;
	}

	public void toggle() {
		if (mIsWork)
			turnOff();
		else
			turnOn();
	}

	@SuppressLint("InlinedApi")
	public void turnOn() {
		// A turnOn call while already lit does nothing.
		if(!mIsWork) {
			Context context = mContext;
			PackageManager packageManager = context.getPackageManager();

			// Without a flash feature nothing changes and no broadcast is sent.
			if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				LogUtil.i(TAG, "\u6ca1\u951f\u65a4\u62f7\u951f\u63ed\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
				return;
			} else {
				// Set before the camera work, so on Samsung the torch counts as on while
				// surfaceCreated has yet to run.
				mIsWork = true;
				try {
					if(Build.MANUFACTURER.equalsIgnoreCase("Samsung"))
					{
						// Samsung devices need a preview surface for the torch
						LogUtil.d(TAG, "Samsung\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
						// Here the camera is not opened yet; surfaceCreated opens it once the
						// surface exists.
						mWM.addView(mPreview, mLayoutParams);
					}
					else
					{
						// The preview is started before the torch parameter is applied.
						mCamera = Camera.open();
						mCamera.startPreview();
						Camera.Parameters params = mCamera.getParameters();
						params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						mCamera.setParameters(params);
					}
					// On Samsung this is sent right after the overlay is added, before
					// surfaceCreated has lit the flash.
					context.sendBroadcast(new Intent(ACTION_FLASHLIHGT_ON));
				} catch (Exception e) {
					e.printStackTrace();
					// The torch is not lit: the next toggle turns it on again, with no camera held.
					mIsWork = false;
					if (mCamera != null) {
						mCamera.release();
						mCamera = null;
					}
				}
			}
		}

	}

	public void turnOff() {
		if(mIsWork) {
			Context context = mContext;
			PackageManager packageManager = context.getPackageManager();
			if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				LogUtil.i(TAG, "\u6ca1\u951f\u65a4\u62f7\u951f\u63ed\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\ufffd");
				return;
			} else {
				// Cleared before the camera calls, so the state reads off even if one of them
				// throws.
				mIsWork = false;
				try {
					if(Build.MANUFACTURER.equalsIgnoreCase("Samsung"))
					{
						// On Samsung the overlay is removed and the preview stopped before the
						// flash mode is set to off.
						mWM.removeView(mPreview);
						mCamera.stopPreview();
					}
					Camera.Parameters params = mCamera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(params);
					// Releasing frees the camera for other users; nulling it lets the next turnOn
					// or surfaceCreated open it afresh.
					mCamera.release();
					mCamera = null;
					context.sendBroadcast(new Intent(ACTION_FLASHLIHGT_OFF));
				} catch (Exception e) {
					e.printStackTrace();
					// The camera is still released on failure, but no off broadcast is sent.
					if (mCamera != null) {
						mCamera.release();
						mCamera = null;
					}
				}
			}
		}
	}

}
