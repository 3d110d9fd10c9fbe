package com.ellavik.myplex.rio.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ellavik.myplex.rio.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview and decodes QR codes from its frames. The first decoded text is
 * returned as RESULT_OK under "extra_scanning_result"; back returns RESULT_CANCELED. The camera is
 * held only while the screen is in front.
 */
public class ScanningQRCodeActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	public static final String TAG = ScanningQRCodeActivity.class.getSimpleName();

	public static final String EXTRA_SCANNING_RESULT = "extra_scanning_result";

	private SurfaceView surface_preview;
	private SurfaceHolder surface_holder;
	private boolean has_surface = false;

	private Camera camera;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_scanning_qrcode);

		surface_preview = (SurfaceView) findViewById(R.id.surface_preview);
		surface_holder = surface_preview.getHolder();
		surface_holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		openCamera();
	}

	@Override
	protected void onPause() {
		releaseCamera();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	/**
	 * Opens the back camera and sets this screen as its preview callback; the preview itself starts
	 * once the surface exists.
	 */
	private void openCamera() {
		camera = Camera.open();

		Camera.Parameters parameters = camera.getParameters();
		if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			camera.setParameters(parameters);
		}
		// The sensor is landscape; the screen is portrait.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);

		if (has_surface) {
			startPreview();
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surface_holder);
		}
		catch (IOException e) {
			Log.e(TAG, "setPreviewDisplay: " + e.getMessage());
		}
		camera.startPreview();
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		has_surface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		has_surface = false;
	}

	/**
	 * A frame is in the preview format (NV21 by default), whose first width x height bytes are the
	 * luminance the reader needs. A frame without a QR code is skipped.
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (this.camera == null) return;

		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));

		Result result;
		try {
			result = reader.decode(bitmap);
		}
		catch (ReaderException e) {
			return;
		}
		finally {
			reader.reset();
		}

		releaseCamera();

		Intent intent = new Intent();
		intent.putExtra(EXTRA_SCANNING_RESULT, result.getText());
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
