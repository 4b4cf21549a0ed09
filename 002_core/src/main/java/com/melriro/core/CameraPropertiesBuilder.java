/*
 * Collects camera settings through chained setters and turns them into a legacy
 * android.hardware.Camera Parameters object. setCameraProperties must come first: it stores the
 * camera, its Parameters and its preview size list, and setRotation, setFocus, setTorch and the
 * size setters all edit that one Parameters object. build runs rotation, focus and torch in that
 * order and returns the shared Parameters. Preview and picture sizes are chosen by a
 * PictureAndPreviewSizeDeterminator made in setCameraSizes, and removePreview drops a rejected
 * preview size so the next choice differs. Other helpers pick a camera index by facing, read
 * sensor size through camera2, and report view angles and the maximum picture resolution.
 */
package com.melriro.core;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SizeF;

import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyException;
import com.melriro.core.logs.loggly.LogglyService;
import com.melriro.core.logs.loggly.exceptions.FocusOnMarkersFailedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraPropertiesBuilder implements ICameraProperties {
    private final double LARGE_RATIO_LIMIT = 1.6;
    private final double WIDE_RATIO = (double)16 / (double)9;

    /**
     * Sentinel focus value, distinct from the other focus constants and NONE, that selects
     * FOCUS_MODE_INFINITY in setFocus.
     */
    public static final int INFINITY_FOCUS = -555;
	/**
	 * True once setCameraProperties has stored a non-null camera; checkCameraBelowEightMega clears
	 * the field again, so this turns false after that check.
	 */
	public boolean isCameraConfigured() {
		return camera!=null;
	}

	@Override
	public CameraPropertiesBuilder setFocusProperty(int focus) {
		this.focus = focus;
		return this;
	}

	@Override
	public CameraPropertiesBuilder setFocusArea(Rect focusRect) {
		this.focusRect = focusRect;
		return this;
	}

    /**
     * Like setFocusArea, but also registers the listener that setFocus notifies when focus-area
     * autofocus succeeds or fails.
     */
    public CameraPropertiesBuilder setFocusAreaWithListener(Rect focusRect, OnMarkersFocusListner onMarkersFocusListner) {
        this.focusRect = focusRect;
        this.onMarkersFocusListner = onMarkersFocusListner;
        return this;
    }

	@Override
	public CameraPropertiesBuilder setFocusPropertyWithRunnable(int focus, Runnable runnable) {
		this.focus = focus;
		this.afterFocusRunnable = runnable;
		return this;
	}

	@Override
	public CameraPropertiesBuilder setTorchProperty() {
		this.torch = TORCH_PUSHED;
		return this;
	}

	@Override
	public CameraPropertiesBuilder setWidthProperty(int width) {
		this.width = width;
		return this;
	}

	@Override
	public CameraPropertiesBuilder setHeightProperty(int height) {
		this.height = height;
		return this;
	}

	@Override
	public CameraPropertiesBuilder setRotation() {
		rotation = MobileOrientationService.getDegreeByRotateType(rotation_type, windowOrientation);
		camera.setDisplayOrientation(rotation);
		parameters.setRotation(rotation_type.getDegree());
		return this;
	}

	private int rotation;

	public int getRotation() {
		return rotation;
	}

    /**
     * Focus modes read by setFocus; MANUAL_FOCUS matches no branch there, so with it only a focus
     * rect has any effect.
     */
    public static final int CONTINUS_FOCUS = 0;
    public static final int MANUAL_FOCUS = 1;
    public static final int MANUAL_FOCUS_FOCUS_ON = 3;
    public static final int MANUAL_FOCUS_FOCUS_OFF = 4;

    /**
     * NONE matches no focus-mode branch, so by default setFocus acts only when a focus rect has
     * been set.
     */
    private int focus = NONE ;
    private Rect focusRect = null;

    private static final int NONE = -11;
    private byte torch = TORCH_NONE;
    private int width;
    private int height;

    private Runnable afterFocusRunnable = null;
    private ICameraSizesConfigration cameraSizes;
    /**
     * Keeps a second focus-area autofocus from starting while one is pending; it is cleared before
     * autoFocus and set again in the callback or on error.
     */
    private boolean shouldTryToFocus = true;
    private PictureAndPreviewSizeDeterminator pictureAndPreviewSizeDeterminator;

	@Override
	public CameraPropertiesBuilder setRotationProperty(RotationType rotate_type) {
		this.rotation_type = rotate_type;
		return this;
	}

	private static final String NEXUS4 = "Nexus 4";
	private RotationType rotation_type = RotationType.BACKCAMERA;

	public static final byte CAMERA_MODE_NONE = -2;
	public static final byte CAMERA_MODE_FRONT = 1;
	public static final byte CAMERA_MODE_BACK = 2;

	private static final byte TORCH_NONE = 0;
	private static final byte TORCH_PUSHED = 1;
	/**
	 * Holds the camera index found by getCameraId, or CAMERA_MODE_NONE when no matching camera
	 * exists; initMode tests it.
	 */
	private int cameraMode = CAMERA_MODE_NONE;
	private Camera.Size  previewSize;
	private Camera.Size  pictureSize;
	private Camera.PreviewCallback frameListener;

	private final String TAG = this.getClass().getSimpleName();
	private Camera camera;
	/**
	 * Cached by getMaxPictureSize on its first call and reused afterwards.
	 */
	private Camera.Size maxFullResolution;
	private float originalHov;

	// Physical sensor size read through the camera2 API
	private SizeF size;

	// Original focal length
	private float initFocalLength;
	private DisplayMetrics displayMatrix;

    /**
     * Looks up the physical sensor size of a back-facing camera through camera2. Its own size
     * field is separate from the builder's. With several back cameras the last one listed wins,
     * and on CameraAccessException it returns whatever was found so far, possibly null.
     */
    class NewHorizontalAction implements IHorizontalAction {
		private final Context context;
		private CameraManager cManager;
        private float horizontalAngle;
        private float verticalAngle;
        private SizeF size;

        public NewHorizontalAction(Context context) {
			this.context = context;
			this.cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public SizeF getHorizontalAngle() {
            try {
				for (String cameraId : cManager.getCameraIdList()) {
					CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId);
					int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
					if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
					size = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
					}
				}
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
			// horizontalAngle is never assigned here, so this always logs 0.0.
			Log.i(TAG, "NEW horizonalAngle " + horizontalAngle);
            return size;
        }
    }

	interface  IHorizontalAction {
		SizeF getHorizontalAngle();
	}

	/**
	 * Lock for the double check on shouldTryToFocus in setFocus.
	 */
	private Object autoFocusLocker = new Object();
	private int windowOrientation;

	private RotationType cameraRotation;
	private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
	private OnMarkersFocusListner onMarkersFocusListner;

	@Override
	public CameraPropertiesBuilder setCameraRotation(RotationType rotate_type){
		this.cameraRotation = rotate_type;
		return this;
	}

	public RotationType getCameraRotation(){
		return this.cameraRotation;
	}


	protected Camera.Parameters parameters;
	// The camera's preview sizes, parsed once per parameters, so that removePreview shrinks the
	// list the next setPreviewSizes chooses from.
	private List<Camera.Size> previewSizes;

	@Override
	public Camera.Parameters build() {
		return 	
		setRotation().setFocus().setTorch()
		.parameters;
	}

	@Override
	public CameraPropertiesBuilder setCameraProperties(Camera camera) {
	    // A null camera leaves the earlier camera and parameters in place. If getParameters
	    // throws, parameters and previewSizes keep their previous values, which are null before
	    // the first success.
	    synchronized (this) {
	        if(camera != null) {
                this.camera = camera;
                try{
                    this.parameters = camera.getParameters();
                    this.previewSizes = parameters.getSupportedPreviewSizes();
                }catch (RuntimeException e){
                    e.printStackTrace();
                }
            }
        }
		return this;
	}

	/**
	 * Must run before setPreviewSizes or setPictureSize, which both use the determinator built
	 * here.
	 */
	public CameraPropertiesBuilder setCameraSizes(ICameraSizesConfigration cameraSizes) {
		this.cameraSizes = cameraSizes;
		this.pictureAndPreviewSizeDeterminator = new PictureAndPreviewSizeDeterminator(cameraSizes);
		return this;
	}

	public ICameraSizesConfigration getCameraSizes() {
		return cameraSizes;
	}
	
	public CameraPropertiesBuilder setPreviewSizes(int width, int height){
		// Picks from the remaining previewSizes for the requested width and height and writes the
		// choice into parameters; needs setCameraSizes and setCameraProperties first.
		previewSize = pictureAndPreviewSizeDeterminator.determinePreviewSize(previewSizes, width, height, 0);
		parameters.setPreviewSize(previewSize.width, previewSize.height);
		return this;
	}
	
	public CameraPropertiesBuilder setPictureSize(){
		// Chooses from the camera's full supported picture list on each call, unlike previews,
		// which come from the shrinking previewSizes list.
		pictureSize = pictureAndPreviewSizeDeterminator.determinePictureSize(parameters.getSupportedPictureSizes());
		parameters.setPictureSize(pictureSize.width, pictureSize.height);
		return this;
	}

	@Override
	public CameraPropertiesBuilder setFocus() {
		// Branches are exclusive and checked in order, so any focus mode constant wins over a
		// focus rect; the rect is used only when focus is NONE or another unmatched value.
		if (this.focus == CONTINUS_FOCUS) {
			camera.cancelAutoFocus();
			// Stops any running autofocus cycle before switching to continuous-picture mode.
			setFocusModeParameter(parameters,Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
		} else if (this.focus == CameraPropertiesBuilder.MANUAL_FOCUS_FOCUS_ON) {
			// autofocus
			setFocusModeParameter(parameters,Camera.Parameters.FOCUS_MODE_AUTO);
			if (camera != null) {
                try{
                    camera.autoFocus(new Camera.AutoFocusCallback() {

                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Runs whether or not focus succeeded; new Handler() binds to the
                            // looper of the thread running this callback.
                            if (afterFocusRunnable != null) {
                                new Handler().postDelayed(
                                        afterFocusRunnable, 100);
                            }
                        }
                    });
                }catch (RuntimeException e){
                    Logger.i("CameraPropertiesBuilder",e.getMessage());
                }
			}
		} else if (focus == CameraPropertiesBuilder.MANUAL_FOCUS_FOCUS_OFF) {
			// auto focus once
			setFocusModeParameter(parameters,Camera.Parameters.FOCUS_MODE_AUTO);
			if (camera != null) {
				// Starts a single autofocus cycle with no callback.
				camera.autoFocus(null);
			}
		} else if (focus == INFINITY_FOCUS) {
			setFocusModeParameter(parameters,Camera.Parameters.FOCUS_MODE_INFINITY);
		} else if (focusRect != null) {
			/** FOCUS USING RECT **/
			if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

			// On devices that report zero focus areas the rect is skipped entirely and no listener
			// is notified.
			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				Rect conv = convertFocusRectAccordingToPreviewSize(focusRect, displayMatrix);
                Log.e("FocusOnMarkers", "focus on marker at point: " + focusRect.flattenToString());
				areas.add(new Camera.Area(conv, 1000)); // maximum weight
				parameters.setFocusAreas(areas);
                try {
                	// Parameters, including the focus area, are applied immediately so the
                	// autofocus below uses them.
                	camera.setParameters(parameters);
					if (shouldTryToFocus) {
						synchronized (autoFocusLocker) {
							// Checked a second time inside the lock so that two threads passing
							// the outer check cannot both start autofocus.
							if (shouldTryToFocus) {
								shouldTryToFocus = false;
								camera.autoFocus(new Camera.AutoFocusCallback() {

									@Override
									public void onAutoFocus(boolean success, Camera camera) {
										shouldTryToFocus = true;
										if (success) {
											// FIXED mode is written only into the parameters
											// object, and only if supported; it takes effect when
											// the parameters are next applied.
											setFocusModeParameter(parameters, Camera.Parameters.FOCUS_MODE_FIXED);
											// The listener is set only through
											// setFocusAreaWithListener; setFocusArea leaves none.
											if (onMarkersFocusListner != null)
												onMarkersFocusListner.OnMarkersFocusSuccess(focusRect);
										} else if (onMarkersFocusListner != null) {
											onMarkersFocusListner.OnMarkersFocusFailed();
										}
									}
								});
							}
						}
					}
                } catch (Exception e) {
                	// Reset so the next setFocus call may try again; the failure goes to the
                	// listener and is logged with both the original and the converted rect.
                	shouldTryToFocus = true;
                    if (onMarkersFocusListner != null)
                        onMarkersFocusListner.OnMarkersFocusFailed();
                    LogglyService.getInstance().log(new FocusOnMarkersFailedException(new SessionManager().getCurrentSessionId(), new Throwable(e.getMessage()+" FAILED ON ORIGINAL RECT: " + focusRect.flattenToString() + " AFTER CONVERT TO PREVIEW: " + conv.flattenToString())));
                }
			}
		}
		return this;
	}

    // Maps the rect onto the camera focus-area space (-1000..1000), using a 20x20 area around its point
    private Rect convertFocusRectAccordingToPreviewSize(Rect focusRect, DisplayMetrics displayMatrix) {
        // Uses the uncropped frame size from AnalyzeFocusService rather than the display metrics
        // passed in.
        int right = AnalyzeFocusService.instance().getSizeWidthBeforeCrop();
        int bottom = AnalyzeFocusService.instance().getSizeHeightBeforeCrop();
        if (right > bottom) {
            // swap values so right holds the shorter axis
            int tmp = right;
            right = bottom;
            bottom = tmp;
        }

        // Example with a 1920x1080 frame: right=1080, bottom=1920; focusRect top=480, left=270
        // gives left=810, newTop=480*2000/1920-1000=-500, newLeft=810*2000/1080-1000=500, so the
        // result is Rect(-510, 490, -490, 510). The rect's top drives the area's x and its
        // mirrored left drives the y.
        float top  = focusRect.top;
        float left = right - focusRect.left;
        float newTop = ((top * 2000) / bottom) - 1000;
        float newLeft = ((left * 2000) / right) - 1000;

        int size = 10;
        return new Rect((int) (newTop - size), (int) (newLeft - size), (int) (newTop + size), (int) (newLeft + size));
    }


	@Override
	public CameraPropertiesBuilder setTorch() {
		// Toggles the flash: torch turns off if it is on, otherwise it turns on while no camera
		// mode is set (ToggleTorchAction's builder sets none).
		if (torch == TORCH_PUSHED) {// torch button pushed
			// getFlashMode returns null on cameras without a flash.
			if (Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode())) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			} else if ((!initMode())) {
				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			}
		}
		return this;
	}
	/**
	 * Tries each preference in order and sets the first one the device supports; when none is
	 * supported or the list is null, the focus mode stays unchanged.
	 */
	private static void setFocusModeParameter(Camera.Parameters params, String... preferences) {
		List<String> supported_focus_modes = params.getSupportedFocusModes();
        if (supported_focus_modes == null) {
            Log.i("TEST","not have focus mode");
            return ;
        }
    	for(String pref:preferences){
    		if(supported_focus_modes.contains(pref)){
    			params.setFocusMode(pref);
                Log.i("TEST", "have focus mode" + params.getSupportedFocusModes().indexOf(pref));
    			return ;
    		}
	    }
	}

	public CameraPropertiesBuilder setCameraMode(int cameraMode) {
		// Stores the resolved camera index, not the requested mode constant; the result is
		// CAMERA_MODE_NONE (-2) when no camera faces that way.
		this.cameraMode = getCameraId(cameraMode);
		return this;
	}

	public int getCameraMode(){
		return cameraMode;
	}

	/**
	 * Drops the current preview choice from previewSizes; haveCameraPreviewSizes tells when every
	 * size has been removed.
	 */
	public void removePreview() {
		previewSizes.remove(previewSize);
		previewSize = null;
	}

	public boolean haveCameraPreviewSizes() {
		return previewSizes.size() > 0;
	}
	
	public Camera.Size getPreviewSize(){
		return previewSize;
	}

	public CameraPropertiesBuilder setPreviewSize(Camera.Size previewSize){
		this.previewSize = previewSize;
		return this;
	}

	public CameraPropertiesBuilder setPictureSize(Camera.Size pictureSize){
		this.pictureSize = pictureSize;
		return this;
	}

	public Camera.Size getPictureSize(){
		return pictureSize;
	}

	/**
	 * Scans camera indices in order and returns the first one facing the requested way, after
	 * passing its info to MobileOrientationService. An unknown mode and no match both give
	 * CAMERA_MODE_NONE. The shared cameraInfo field is overwritten on each probe.
	 */
	public int getCameraId(int cam) {
		int numberOfCameras = 0;
		numberOfCameras = Camera.getNumberOfCameras();
		switch (cam) {
		case CAMERA_MODE_FRONT:
			for (int camIdx = 0; camIdx < numberOfCameras; camIdx++) {
				Camera.getCameraInfo(camIdx, cameraInfo);
				if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					MobileOrientationService.setCameraMode(cameraInfo);
					try {
						Log.e("TEST","front camera is " + camIdx  );
						return camIdx;
					} catch (RuntimeException e) {
						Log.e("", e.getMessage(), e);
					}
				}
			}
			break;
		case CAMERA_MODE_BACK:
			for (int camIdx = 0; camIdx < numberOfCameras; camIdx++) {
                try{
                    Camera.getCameraInfo(camIdx, cameraInfo);
                    if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        MobileOrientationService.setCameraMode(cameraInfo);
                        try {
                            Log.i(TAG, "back camera is " + camIdx);
                            return camIdx;
                        } catch (RuntimeException e) {
                            Log.i(TAG, e.getMessage(), e);
                        }
                    }
                }catch (Exception failedToOpenCamera){
                    Logger.d("CheckCamera",failedToOpenCamera.getMessage(),new LogglyException("checkCameraBelowEightMega failed open camera"));
                }
			}
			break;
		}
		return CAMERA_MODE_NONE;
	}

	public Camera.PreviewCallback getFrameListener() {
		return frameListener;
	}

	public void setFrameListener(Camera.PreviewCallback frameListener) {
		this.frameListener = frameListener;
	}

	@Override
	public String toString() {
		return "focusRect:"+focusRect+ " " +super.toString();
	}

	/**
	 * True when setCameraMode found a camera; setTorch turns the torch on only when this is false.
	 */
	public boolean initMode() {
		return getCameraMode() != CAMERA_MODE_NONE;
	}

	public int getPreviewFormat() {
		// Returns 0 when setCameraProperties has not yet stored parameters.
		if(parameters!=null)return parameters.getPreviewFormat();
		else return 0;
	}

	public boolean getFocusContinus() {
		return this.focus == CONTINUS_FOCUS;
	}

    public float getSensorSizeWidth(Context context) {
    // Works only on API 22 and above; older versions and failed lookups give 0. It shares the
    // cached size with getSensorSizeHeight and getSensorSizeRatio, so whichever runs first fills
    // it, and this loop does not stop at the first back camera, so the last one listed is kept.
    if(android.os.Build.VERSION.SDK_INT>21){
        if(size  == null) {
            CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            try {
                for (String cameraId : cManager.getCameraIdList()) {
                    CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId);
                    int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                    if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                        SizeF tmp = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                        size = new SizeF(tmp.getWidth(), tmp.getHeight());
                    }
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        }
        if (size != null ) {
            return size.getWidth();
        }
    }
        return 0;
    }

    public float getSensorSizeHeight(Context context) {
        // Same lookup and cache as getSensorSizeWidth, returning the height instead.
        if (android.os.Build.VERSION.SDK_INT > 21) {
            if (size == null) {
                CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

                try {
                    for (String cameraId : cManager.getCameraIdList()) {
                        CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId);
                        int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                        if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                            SizeF tmp = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
                            size = new SizeF(tmp.getWidth(), tmp.getHeight());
                        }
                    }
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
            if (size != null ) {
                return size.getHeight();
            }
        }
        return 0;
    }


    @SuppressLint("NewApi")
	public float getSensorSizeRatio(Context context) {
    	// Unlike the width and height getters, this loop stops at the first back-facing camera.
    	// Example: a 6.17x4.55 mm sensor gives about 1.356.
    	if(android.os.Build.VERSION.SDK_INT>21){
		if(size  == null) {
			CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

			try {
				for (String cameraId : cManager.getCameraIdList()) {
					CameraCharacteristics characteristics = cManager.getCameraCharacteristics(cameraId);
					int lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
					if (lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
						SizeF tmp = characteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
						size = new SizeF(tmp.getWidth(), tmp.getHeight());
						break;
					}
				}
			} catch (CameraAccessException e) {
				e.printStackTrace();
			}
		}
		if (size != null ) {
			return calcRatio(size.getWidth(), size.getHeight());
		}
	}
        return 0;
    }

	private float calcRatio(float width, float height) {
		return width / height;
	}


    public CameraPropertiesBuilder setInitFocalLength(float focal) {
		this.initFocalLength = focal;
		return this;
	}

	/**
	 * Briefly opens the back camera, replacing any stored camera, to read its largest picture
	 * size, then releases it and clears the field. Example: 3264x2448 is 7,990,272 pixels,
	 * /1,024,000 = 7, so it returns true; 4000x3000 gives 11 and returns false. Failures to open
	 * are logged and count as below eight megapixels.
	 */
	public boolean checkCameraBelowEightMega() {
        try{
            int cameraId = getCameraId(CAMERA_MODE_BACK);
            camera = Camera.open(cameraId);
            Camera.Size maxsize = getMaxPictureSize();

            int megaPixels = (maxsize.width * maxsize.height) / 1024000;
            camera.release();
            camera = null;
            if (megaPixels >= 8 ){
                return false;
            }
            return true;
        }catch (RuntimeException failedToOpenCamera){
            Logger.d("CheckCamera",failedToOpenCamera.getMessage(),new LogglyException("checkCameraBelowEightMega failed open camera"));
        }
        return true ;
		
	}

	public float getInitFocalLength() {
		return initFocalLength;
	}

	/**
	 * View angles and focal length come from the parameters stored by setCameraProperties.
	 */
	public float getHorizontalAngle() {
		return parameters.getHorizontalViewAngle();
	}

	public float getVerticalAngle() {
		return parameters.getVerticalViewAngle();
	}

	public float getFocal() {
		return parameters.getFocalLength();
	}

	public CameraPropertiesBuilder setDisplayMatrix(DisplayMetrics displayMatrix) {
		this.displayMatrix = displayMatrix;
		return this;
	}
	public CameraPropertiesBuilder setWindowOrientation(int windowOrientation) {
		this.windowOrientation = windowOrientation;
		return this;
	}

    /**
     * Sorts the supported list by pixel area, ascending, and caches the last and largest entry;
     * the first call needs an open camera.
     */
    public Camera.Size getMaxPictureSize() {
        if(maxFullResolution==null) {
            List<Camera.Size> list = camera.getParameters().getSupportedPictureSizes();
            Collections.sort(list, new Comparator<Camera.Size>() {
                @Override
                public int compare(Camera.Size lhs, Camera.Size rhs) {
                    return lhs.width*lhs.height - rhs.width*rhs.height;
                }
            });
            maxFullResolution = list.get(list.size() - 1);
        }
        return maxFullResolution;
    }
	
	public float getMaxPictureSizeRatio()
	{
		// Example: a 4000x3000 maximum gives 1.333.
		if(maxFullResolution==null)
			getMaxPictureSize();
		
		return (float)maxFullResolution.width/maxFullResolution.height;
	}

    public float getOriginalHorizontalView() {
        // Reads the angle again on every call and keeps the latest value in originalHov.
        this.originalHov = parameters.getHorizontalViewAngle();
        return originalHov;
    }
}
