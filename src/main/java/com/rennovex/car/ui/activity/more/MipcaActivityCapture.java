/*
 * Reads a barcode from the camera preview and hands its text back to the calling activity. The
 * camera opens only when the preview surface exists and the activity is resumed, so
 * surfaceCreated, onResume and a granted permission each call openCamera. Frames arrive one at a
 * time through a one-shot preview callback and are posted to a background decode thread. The UI
 * thread then either finishes with the result or re-arms the callback for the next frame. onPause
 * releases the camera and quits the decode thread.
 */
package com.rennovex.car.ui.activity.more;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.rennovex.car.R;
import com.rennovex.car.common.base.BaseActivity;

/**
 * 扫描二维码：相机预览帧交给 zxing 解码，解码成功后以 "result" 返回扫描到的文字
 */
@SuppressWarnings("deprecation")
public class MipcaActivityCapture extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
		Camera.PreviewCallback {
	private SurfaceHolder mHolder;
	/**
	 * openCamera is only called while this is true, because setPreviewDisplay needs a live
	 * surface.
	 */
	private boolean hasSurface;
	private Camera mCamera;
	/** 解码在单独的线程中进行 */
	private HandlerThread mDecodeThread;
	private Handler mDecodeHandler;
	private MultiFormatReader mReader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseSetBodyView(R.layout.activity_capture, true);
		setTitleText("扫一扫");
		setBtnLeftVisiable(true);
		setBtnLeftOnClickListener(this);

		mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		mHolder.addCallback(this);
		mReader = new MultiFormatReader();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new thread is made on every resume, because onPause quits the old one and a Java
		// thread cannot be started twice.
		mDecodeThread = new HandlerThread("decode");
		mDecodeThread.start();
		mDecodeHandler = new Handler(mDecodeThread.getLooper());
		if (hasSurface) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			// The callback is cleared and the preview stopped before release. Setting mCamera to
			// null tells a pending decode result not to request another frame.
			mCamera.setOneShotPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		// Quitting the looper drops decode tasks that are still queued.
		mDecodeThread.quit();
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		// The only click target registered is the title bar's left button, so any click closes the
		// screen without setting a result.
		finish();
	}

	private void openCamera() {
		// Prevents a second open when more than one of onResume, surfaceCreated and the permission
		// result calls in.
		if (mCamera != null) {
			return;
		}
		// From API 23 the camera permission is granted at run time. The answer arrives in
		// onRequestPermissionsResult, which calls this method again.
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] { Manifest.permission.CAMERA }, 1);
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setDisplayOrientation(90);
			Camera.Parameters parameters = mCamera.getParameters();
			// Continuous focus is set only when the device lists it, since setParameters rejects
			// unsupported values.
			if (parameters.getSupportedFocusModes() != null
					&& parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				mCamera.setParameters(parameters);
			}
			mCamera.setPreviewDisplay(mHolder);
			mCamera.startPreview();
			// A one-shot callback delivers just the next frame, so at most one frame is being
			// decoded at a time.
			mCamera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			showTips("无法打开相机");
			finish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults means the request was cancelled, and it is treated as a denial.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			if (hasSurface) {
				openCamera();
			}
		} else {
			showTips("无法打开相机");
			finish();
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		final Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame array is passed on without copying; no new frame is requested until this one
		// is handled.
		mDecodeHandler.post(new Runnable() {
			@Override
			public void run() {
				decode(data, size.width, size.height);
			}
		});
	}

	/**
	 * 解码一帧 (NV21 的前 width*height 字节为亮度)；失败时再取下一帧
	 */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		try {
			// The whole frame from (0,0) at full size is the scan area, and false means the image
			// is not mirrored.
			Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
			text = result.getText();
		} catch (ReaderException e) {
			// 本帧没有可识别的码
		} finally {
			// Clears the state that decodeWithState keeps, so each frame starts fresh whether it
			// succeeded or failed.
			mReader.reset();
		}
		final String resultText = text;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (resultText != null) {
					handleResult(resultText);
				} else if (mCamera != null) {
					// Asks for the next frame only if onPause has not released the camera in the
					// meantime.
					mCamera.setOneShotPreviewCallback(MipcaActivityCapture.this);
				}
			}
		});
	}

	private void handleResult(String text) {
		((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(200);
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the flag is cleared; the camera is released in onPause.
		hasSurface = false;
	}
}
