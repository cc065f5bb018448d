/*
 * Scans QR codes from the camera preview and hands the decoded text back to the calling activity.
 * The camera is opened in onResume and released in onPause, and the SurfaceHolder callbacks track
 * whether the preview surface exists. The preview starts from whichever of onResume or
 * surfaceCreated runs second, because it needs both the camera and a surface. Each preview frame
 * goes to onPreviewFrame, which tries a QR decode; on success it sets RESULT_OK with the text
 * under "result" and finishes.
 */
package com.selrimex.raynews.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.selrimex.raynews.R;

import java.io.IOException;

/**
 * 二维码扫描: decodes the camera's preview frames, shows the first text found and returns it as the extra "result".
 */
public class MipcaActivityCapture extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	/**
	 * Set in onResume and set back to null in onPause.
	 */
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * True only while the preview surface exists, so onResume can start the preview when the
	 * surface came first.
	 */
	private boolean hasSurface = false;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The frame callback is cleared before stopPreview and release, so onPreviewFrame stops
		// receiving frames from this camera.
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		camera.startPreview();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * The frame is NV21, whose first width*height bytes are the luminance plane.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			// Clearing the callback on the first successful decode stops later frames from
			// decoding again while the activity finishes.
			camera.setPreviewCallback(null);
			Toast.makeText(this, text, Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.putExtra("result", text);
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// no code in this frame: wait for the next one
		}
	}
}
