/*
 * Calibration screen for the back camera: onCreateView adds the instruction layout, turns the
 * scanner off and wires the take-picture button, and onResume registers the copy-glass camera
 * handler factory and opens the camera. A click shows the spinner, plays a shutter sound and runs
 * the button actions from the model given to setModel; onServerGoodResults hides the spinner
 * again. setModel must be called before the first click, and the shutter sound is released in
 * onDestroy.
 */
package com.melriro.core;

import android.media.MediaActionSound;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.melriro.core.config.Preferences;
import com.melriro.core.draft.native_ui.GlassesonFragment;
import com.melriro.core.logs.Logger;

import java.util.concurrent.atomic.AtomicInteger;

public class CopyGlassCameraCalibrationFragment extends GlassesonFragment {

	/**
	 * Static counter starting at 1, shared by every instance; AtomicInteger keeps increments from
	 * different threads consistent.
	 */
	public static AtomicInteger calibrateImageNumber = new AtomicInteger(1);

	private View v;
	private Button takeBtn;
	/**
	 * Model set through setModel; the click handler reads its takePicButton actions, so a click
	 * before setModel throws NullPointerException.
	 */
	private CameraCalibrationMatrixTakePicPage cameraCalibrationMatrixTakePicPage;
	private ProgressBar spinner;
	/**
	 * Created with the fragment and released in onDestroy; play must not be called after release.
	 */
	private final MediaActionSound sound = new MediaActionSound();

	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The returned view is kept in v because initClickActionOnButton looks up the button and
		// spinner from it.
		v = super.onCreateView(inflater, container, savedInstanceState);

		// Vertical observation is stopped before the instruction view is added, so it does not run
		// on this screen.
		onSensorManagerListener.stopVerticalObserver();

		View inflateView = inflater.inflate(R.layout.copyglass_camera_calibration, container, false);
		addViewOnInstruction(inflateView);
		getViewListener().onStartScanner(false);
		// Runs after addViewOnInstruction so the button and spinner can be found; if findViewById
		// returns null, setVisibility or setOnClickListener throws.
		initClickActionOnButton();

		return v;
	}

	@Override
	public void onServerGoodResults(Object result) {
		// Hides the spinner only if it exists and is showing, so a result that arrives before the
		// view is built does nothing.
		if (spinner != null && spinner.getVisibility() == View.VISIBLE) {
			spinner.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The handler factory is registered before the camera is initialised, presumably so the
		// new camera uses it.
		iConfigureMainActivity.initCameraHandlerFactory(new CopyGlassCameraHandlersFactory());
		Logger.d("Log", Preferences.BUILD_DEBUG_FLAVOR + "");
		// The back camera, with picture size capped at 1920 by 1080. The completion
		// runnable does nothing.
		getCameraListener().initCameraOnFragment(
				new CameraPropertiesBuilder(). //
						setCameraMode(CameraPropertiesBuilder.CAMERA_MODE_BACK). //
						setRotationProperty(RotationType.BACKCAMERA). //
						setCameraSizes(new CameraSizesConfiguration() {
							@Override
							public int getUpperPictureSize() {
								return 1920;
							}

							@Override
							public int getUpperPictureHeightSize() {
								return 1080;
							}
						}), new Runnable() {
					@Override
					public void run() {

					}
				});
	}

	private void initClickActionOnButton() {
		takeBtn = (Button) v.findViewById(R.id.take_picture_copy_glasses);
		spinner = (ProgressBar) v.findViewById(R.id.progressbar);
		// The spinner starts hidden and only becomes visible on a click.
		spinner.setVisibility(View.INVISIBLE);
		takeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				spinner.setVisibility(View.VISIBLE);

				sound.play(MediaActionSound.SHUTTER_CLICK);

				// Loads the model's actions into the shared NextActionService and runs them at
				// once.
				NextActionService.getInstance().setActions(cameraCalibrationMatrixTakePicPage.takePicButton.actions);
				NextActionService.getInstance().executeActions();
			}
		});
	}

	public void setModel(CameraCalibrationMatrixTakePicPage cameraCalibrationMatrixTakePicPage) {
		this.cameraCalibrationMatrixTakePicPage = cameraCalibrationMatrixTakePicPage;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sound.release();
	}
}
