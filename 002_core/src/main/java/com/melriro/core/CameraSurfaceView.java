/*
 * Shows a live preview from the legacy android.hardware.Camera API on a SurfaceView, and lets
 * callers switch cameras, take pictures and receive preview frames. setCameraProperties stores a
 * CameraPropertiesBuilder, builds a size determinator from its sizes and prepares a runnable that
 * applies the builder and restarts the preview. It then calls restart, which opens the camera and
 * calls surfaceChanged directly. surfaceChanged and onMeasure pick preview and picture sizes
 * through the determinator, apply them and post that runnable. Frame delivery is shared across
 * threads through the volatile halt flag and one CameraFrameRunnable, and stop or surfaceDestroyed
 * release the camera.
 */
package com.melriro.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melriro.core.config.Preferences;
import com.melriro.core.config.Properties;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.LogglyDomain;
import com.melriro.core.logs.loggly.LogglyException;
import com.melriro.core.logs.loggly.LogglyService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback{
	private final static String TAG = "CameraSurfaceView";
	
	/**
	 * Chosen in surfaceChanged from the supported picture sizes; configureCameraParameters and
	 * getPictureSize read it.
	 */
	protected Camera.Size pictureSize;
	protected Camera mCamera;
	/**
	 * Chosen by the determinator in restart, surfaceChanged or onMeasure; set to null after the
	 * camera rejects it, so that a new size is chosen.
	 */
	protected Camera.Size previewSize;
	// The camera's preview sizes less those it rejected; kept across retries in surfaceChanged.
	private List<Camera.Size> supportedPreviewSizes;
	private SurfaceHolder mHolder;
	/**
	 * Once true, surfaceChanged keeps the current sizes unless needToMeasure is set; stop and a
	 * rejected size reset it to false.
	 */
	protected boolean mSurfaceConfiguring = false;	
	/**
	 * -1 means no center is recorded, and adjustSurfaceLayoutSize then leaves the margins as they
	 * are.
	 */
	private int mCenterPosX = -1;
	private int mCenterPosY;	
	private PictureAndPreviewSizeDeterminator pictureAndPreviewSizeDeterminator;	
	private IFrameListener cameraPreviewFrameListener;
	private boolean frameListener;
	/**
	 * Id of the camera opened last, which restart compares to decide whether to reopen; the start
	 * value matches no camera index, which counts up from 0.
	 */
	private int lastCameraId = -10;
	private CameraPropertiesBuilder cameraPropertiesBuilder;
	/**
	 * Volatile because it is written by haltFrameListener and resumeFrameListener and read on the
	 * preview callback and frame worker threads.
	 */
	private volatile boolean haltPreviewFrameListener = false;
	/**
	 * Recorded from the first camera opened, while it is still 0.
	 */
	private float initFocalLength;
	private RelativeLayout.LayoutParams lp;	
	/**
	 * Set when new sizes arrive or a size is rejected, so that surfaceChanged and onMeasure choose
	 * the preview size again; only onMeasure clears it.
	 */
	private boolean needToMeasure = false;
	private int orientation;
	private Runnable CameraPropertiesBuilderRun;
	private Runnable CameraFrameListenerRunnable;	
	/**
	 * One instance serves every frame; each preview frame calls setData on it and starts a new
	 * thread running it.
	 */
	private final CameraFrameRunnable cameraFrameRunnable;
	private Context context;

	public CameraSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
				
		
		mHolder = getHolder();		
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);	
		lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
				
		cameraFrameRunnable = new CameraFrameRunnable();
	}

	
	/**
	 * Runs only on ACTION_DOWN in lab builds and maps the touch into the camera's focus
	 * coordinates, which span -1000 to 1000. Width and height are swapped and y is taken as height
	 * minus x, which turns the point by 90 degrees. On a 1080x1920 view, a touch at (540, 960)
	 * becomes (960, 540) on a 1920x1080 grid, then (0, 0), giving the rect (-50, -50, 50, 50).
	 */
	public boolean onTouchEvent(MotionEvent me) {
		if (me.getAction() == MotionEvent.ACTION_DOWN) {
			if(Preferences.BUILD_LAB){
				int width = this.getHeight();
				int height = this.getWidth();
				float x = me.getY();
				float y = height - me.getX();

				float targetFocusRectSize = 50.0f;
				final float touchX = (x * 2000 / width) - 1000;
				final float touchY = (y * 2000 / height) - 1000;
				Rect touchFocusRect = new Rect((int) (touchX - targetFocusRectSize), (int) (touchY - targetFocusRectSize),
						(int) (touchX + targetFocusRectSize), (int) (touchY + targetFocusRectSize));
				doTouchFocus(touchFocusRect, touchFocusRect);
			}
		}
		// Returning false on ACTION_DOWN means the view gets no further events from the same
		// gesture.
		return false;
	}

	Camera.AutoFocusCallback myAutoFocusCallback = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			if (success) {
				mCamera.cancelAutoFocus();
			}
		}
	};
	private boolean shouldTryToFocus = true;
	private Object autoFocusLocker = new Object();
	
	/**
	 * Switches to auto focus, sets one focus area with weight 1000 and starts a single autofocus
	 * run. If the camera reports no focus areas, only the log line runs. Any failure from
	 * getParameters, including when no camera is open, ends in the outer catch.
	 */
	public void doTouchFocus(final Rect tfocusRect, Rect touchRect) {
		try {
			 
			Camera.Parameters parameters = mCamera.getParameters();
			if (parameters.getFocusMode() != Camera.Parameters.FOCUS_MODE_AUTO) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			if (parameters.getMaxNumFocusAreas() > 0) {
				List<Camera.Area> mylist = new ArrayList<Camera.Area>();
				mylist.add(new Camera.Area(tfocusRect, 1000));
				parameters.setFocusAreas(mylist);
				try {
					mCamera.setParameters(parameters);
					// Checked once without the lock and again inside it, so only one autoFocus is
					// pending at a time; its callback sets the flag back to true.
					if(shouldTryToFocus){
						synchronized(autoFocusLocker){
							if(shouldTryToFocus){
								shouldTryToFocus = false;
								mCamera.autoFocus(new Camera.AutoFocusCallback() {
									
									@Override
									public void onAutoFocus(boolean success, Camera camera) {
										shouldTryToFocus = true;
										Toast.makeText(context, "Focus",  Toast.LENGTH_LONG).show();
									}
								});
							}							
						}						
					}
				} catch (Exception e) {
					Toast.makeText(context, "Exception",  Toast.LENGTH_LONG).show();
				}

			}
			Log.i("CAMERA-TOUCH", "original rect:" + touchRect.flattenToString() + " camera rect:" + tfocusRect.flattenToString());
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(TAG, "Unable to autofocus");
		}
	}
	
	/**
	 * Clears the cached sizes so that surfaceChanged reads them again from the camera that ends up
	 * open. With a camera already open, the preview is always stopped, but the camera is only
	 * released and reopened when the id differs. With no camera, a failed open is logged and
	 * nothing else happens.
	 */
	public void restart(int cameraId) {
		supportedPreviewSizes = null;
		// Destroy earlier instance, to avoid resource wastes
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();	
			if( cameraId != lastCameraId){
				synchronized(this){
					mCamera.release();
					mCamera = null;
					mCamera = Camera.open(cameraId);
					lastCameraId = cameraId;
				}
				
			}
		}else{			
            try {            	
            	mCamera = Camera.open(cameraId);
            	if(initFocalLength == 0)
            		initFocalLength = mCamera.getParameters().getFocalLength();
            	
            	lastCameraId = cameraId;
            } catch (RuntimeException e) {       
                Logger.d(TAG, "camera failed to open", new LogglyException(e.getMessage()));
                return;
            }
		}
		
		// Picks a first preview size, with zero target dimensions, only when none exists yet;
		// previewSize must be non-null for the call below.
		if (previewSize == null && pictureAndPreviewSizeDeterminator != null) {			
			previewSize = pictureAndPreviewSizeDeterminator.determinePreviewSize(mCamera.getParameters().getSupportedPreviewSizes(),0,0);
		}		
		surfaceChanged(mHolder, 0, previewSize.width, previewSize.height);		
	}

	/**
	 * If you call addCallback(this).. this method will be launched
	 * */
	public void surfaceCreated(SurfaceHolder holder) {

	}

	/* SurfaceHolder.Callback */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Does nothing until a camera is open. Sizes are chosen on the first configuration that
		// has a preview size, or whenever needToMeasure is set.
		if(this.mCamera != null ){
			Camera.Parameters cameraParams = this.mCamera.getParameters();			
			if (supportedPreviewSizes == null)
				supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
			if((!this.mSurfaceConfiguring && previewSize != null) || needToMeasure){
				if(needToMeasure){
					
					//determine the size of the preview
					previewSize = pictureAndPreviewSizeDeterminator.determinePreviewSize(supportedPreviewSizes, width, height);
					if(previewSize == null){
						// When the determinator finds no fitting size, falls back to the upper
						// picture width and height from the builder's sizes.
						previewSize = mCamera.new Size(cameraPropertiesBuilder.getCameraSizes().getUpperPictureSize(), cameraPropertiesBuilder.getCameraSizes().getUpperPictureHeightSize());
					}
				}				
				
				Camera.Size pictureSize = pictureAndPreviewSizeDeterminator.determinePictureSize(cameraParams .getSupportedPictureSizes());
					
					cameraParams.setPreviewSize(previewSize.width, previewSize.height);
					cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
					Log.d(TAG, "optimal Preview Size - w: " + previewSize.width + ", h: " + previewSize.height);
					Log.d(TAG, "determine Preview Size - w: " + width + ", h: " + height );
					
					
					this.pictureSize = pictureSize;
					
					// Marks the sizes as applied, so that later surface changes keep them until
					// stop or a rejected size.
					mSurfaceConfiguring = true;
			}
			
			try {			
				// Requests zero-shutter-lag only where the camera lists "on" as an allowed value.
				setHiddenParameter(cameraParams,"zsl-values",	"zsl",	"on");
					this.mCamera.setParameters(cameraParams);			
			} catch (Exception ex) {
				Log.e(TAG, "Failed to start preview: " + ex.getMessage(), ex);	
					// Drops the rejected preview size and retries, choosing again from the rest;
					// the recursion ends when the list is empty or the size was not in it.
					boolean removed = supportedPreviewSizes.remove(previewSize);
					// Clearing these forces the retry to choose a new size from the shortened
					// list.
					previewSize = null;
					mSurfaceConfiguring = false;
					needToMeasure = true;
					
					if (removed && supportedPreviewSizes.size() > 0) {
						surfaceChanged(null, 0, width, height);
					} else {
						Toast.makeText(getContext(), "Can't start preview", Toast.LENGTH_LONG).show();
						Log.d(TAG, "Gave up starting preview");
					}
				
			}
			
			// Posted even when the parameters failed, so the builder runnable then applies its
			// settings and restarts the preview on the UI thread.
			this.post(this.CameraPropertiesBuilderRun);
		}			
	}
	
	/**
	 * Measures the view from the parent's constraints, then chooses a preview size for those
	 * dimensions and the builder's largest picture ratio. needToMeasure is cleared only when the
	 * camera lists preview sizes. Camera failures are logged with the current session id rather
	 * than thrown.
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){		
		int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
	    int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
	    
	    setMeasuredDimension(width, height);	   
    	try {				
			if (mCamera != null && (previewSize == null || needToMeasure)){
		        if(mCamera.getParameters().getSupportedPreviewSizes() != null){
		        	previewSize = pictureAndPreviewSizeDeterminator.determinePreviewSize(mCamera.getParameters().getSupportedPreviewSizes(), width, height,
		        			new CameraPropertiesBuilder().setCameraProperties(mCamera).getMaxPictureSizeRatio());
					needToMeasure = false;
		        }
	        }
		} catch (RuntimeException e) {			
			LogglyService.getInstance().log(new LogglyException(LogglyDomain.CAMERA, "0", "", "", new SessionManager().getCurrentSessionId(), new Throwable(e.getMessage())));
		}
	}
	
	/**
	 * Preview sizes are landscape, so portrait swaps width and height. Scaling by the larger
	 * factor makes the preview cover the whole area, cropping the other side. For example, a
	 * 1280x720 preview in portrait inside 1080x1800 gives factH 1.40625 and factW 1.5, so the
	 * layout is 1080x1920. Returns true only when it changed the layout params.
	 */
	private boolean adjustSurfaceLayoutSize(Camera.Size previewSize, boolean portrait, int availableWidth, int availableHeight) {
		float tmpLayoutHeight, tmpLayoutWidth;
		if (portrait) {
			tmpLayoutHeight = previewSize.width;
			tmpLayoutWidth = previewSize.height;
		} else {
			tmpLayoutHeight = previewSize.height;
			tmpLayoutWidth = previewSize.width;
		}
		
		float factH, factW, fact;
		factH = availableHeight / tmpLayoutHeight;
		factW = availableWidth / tmpLayoutWidth;
		if (factH < factW) {
			fact = factW;
		} else {
			fact = factH;
		}
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
		final int layoutHeight = (int) (tmpLayoutHeight * fact);
		final int layoutWidth = (int) (tmpLayoutWidth * fact);
		
		Log.v(TAG, "Preview Layout Size - w: " + layoutWidth + ", h: " + layoutHeight);
		Log.v(TAG, "Scale factor: " + fact);
		
		
		boolean layoutChanged;
		if ((layoutWidth != this.getWidth()) || (layoutHeight != this.getHeight())) {
			layoutParams.height = layoutHeight;
			layoutParams.width = layoutWidth;
			if (mCenterPosX >= 0) {
				layoutParams.topMargin = mCenterPosY - (layoutHeight / 2);
				layoutParams.leftMargin = mCenterPosX - (layoutWidth / 2);
			}
		
			this.setLayoutParams(layoutParams);
			layoutChanged = true;
		} else {
			layoutChanged = false;
		}
		
		return layoutChanged;
	}
	
	/**
	 * Uses the same orientation for the on-screen preview and the rotation of saved pictures;
	 * previewSize and pictureSize must already be chosen.
	 */
	protected void configureCameraParameters(Camera.Parameters cameraParams) {
		mCamera.setDisplayOrientation(orientation);				
		cameraParams.setRotation(orientation);			
		cameraParams.setPreviewSize(previewSize.width, previewSize.height);
		cameraParams.setPictureSize(pictureSize.width, pictureSize.height);
		setHiddenParameter(cameraParams,"zsl-values",	"zsl",	"on");
		mCamera.setParameters(cameraParams);						
	}

	/**
	 * Checks that the key supportedParamName exists, then reads a comma-separated list from the
	 * key supportedParamValueName. If param appears there, it is written under supportedParamName.
	 * Entries are matched exactly, with no trimming of spaces; for the zsl call, "zsl-values" is
	 * set to "on" only if the "zsl" list contains "on".
	 */
	private void setHiddenParameter(Camera.Parameters params, String supportedParamName, String supportedParamValueName, String param)
	{
		if (params.get(supportedParamName) != null)
		{
			String possible_values_str = params.get(supportedParamValueName);
			if (possible_values_str != null)
			{
				String[] possible_values = possible_values_str.split(",");
				for (String possible : possible_values)
				{
					if (possible.equals(param))
					{
						params.set(supportedParamName, param);
						break;
					}
				}
			}
		}
	}

	private boolean isPortrait(Context context) {
		return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		this.stop();
	}

	public Camera.Size getPictureSize() {
		return this.pictureSize;
	}

	public Camera.Size getPreviewSize() {
		return this.previewSize;
	}

	/**
	 * Holds the same lock as restart's reopen step. Frame callbacks are removed before the shot,
	 * and the JPEG callback restarts the preview and hands the picture buffer back to the camera.
	 * On failure, the stored builder is applied again through setCameraProperties, which restarts
	 * the camera. The result is always null.
	 */
	public GenerateDataForRequest takePic(final IFrameListener genDataFromPic) {
		synchronized(this){
			try {
				mCamera.setPreviewCallback(null);
				mCamera.takePicture(new Camera.ShutterCallback() {
					public void onShutter() {
						
					}
				}, 
				
				new Camera.PictureCallback() {
					public void onPictureTaken(byte[] rawData, Camera camera) {
					}
				},
				
				new Camera.PictureCallback() {
										
					public void onPictureTaken(byte[] data, Camera camera) {
						if(CameraSurfaceView.this.mCamera != null){
							CameraSurfaceView.this.mCamera.startPreview();
							camera.addCallbackBuffer(data);
						}
					}
				});			
				
			} catch (Exception ex) {
				setCameraProperties(cameraPropertiesBuilder,null);						
				Logger.i(TAG, ex.getMessage());
			}
		}
		return null;
	}
	/**
	 * Takes effect the next time parameters are configured; setCameraProperties replaces it with
	 * the builder's rotation.
	 */
	public void setOrientation(int orientation){
		this.orientation = orientation;
	}
	
	private void enableTorch(){
		mCamera.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
	}
		
	private void enableFocus(){
		mCamera.autoFocus(new Camera.AutoFocusCallback() {						
			@Override
			public void onAutoFocus(boolean success, Camera camera) {
				
				
			}
		});
	}
	
	/**
	 * When the builder carries sizes, it requests a new measure and replaces the determinator
	 * before restart runs. The stored runnable then applies the builder, restarts the preview on
	 * this holder, installs the frame callback if a listener is set and runs the follow-up
	 * command. getCameraMode is used as the camera id. Unlike setPreviewFrameListener, this
	 * callback does not check the halt flag; CameraFrameRunnable still checks it.
	 */
	public void setCameraProperties(final CameraPropertiesBuilder cameraPropertiesBuilder, final Runnable runCommandAfterLoadCamera){		
		this.orientation = cameraPropertiesBuilder.getRotation();		
		this.cameraPropertiesBuilder = cameraPropertiesBuilder;
		if(cameraPropertiesBuilder.getCameraSizes() != null){
			needToMeasure = true;
			this.invalidate();
			setICameraSizes((CameraSizesConfiguration) cameraPropertiesBuilder.getCameraSizes());
		}				
		CameraPropertiesBuilderRun = new Runnable() {
			@Override
			public void run() {
				if(mCamera != null){					
					setParametersFromBuilder(cameraPropertiesBuilder);					
					try {
						mCamera.stopPreview();
						mCamera.setPreviewDisplay(mHolder);
						mCamera.startPreview();
						if(cameraPreviewFrameListener != null ) {
							CameraSurfaceView.this.mCamera.setPreviewCallback(new Camera.PreviewCallback() {
								public void onPreviewFrame(byte[] data, Camera camera) {
									cameraFrameRunnable.setData(data, camera);	
									new Thread(cameraFrameRunnable).start();							
								}
							});
						}
						if(runCommandAfterLoadCamera!=null)
							runCommandAfterLoadCamera.run();
					} catch (IOException e) {						
						e.printStackTrace();
					}
				}
			}
		};
		this.restart(cameraPropertiesBuilder.getCameraMode());
	}
	
	/**
	 * The builder reads the current camera parameters and returns the full set to apply; a camera
	 * that rejects it while running only prints the error.
	 */
	public void setParametersFromBuilder(CameraPropertiesBuilder cameraPropertiesBuilder){
		try{
			if(mCamera != null){
				mCamera.setParameters(cameraPropertiesBuilder.setCameraProperties(mCamera).build());
			}			
		}catch(RuntimeException e){
			// Calling mCamera.setParameters(...) may cause exception when camera is running
			e.printStackTrace();
		}
	}
	
	// builds the camera builder without setting the camera. To set the camera, need to use the setParametersFromBuilder method.
	public void configureCameraBuilderAndBuild(CameraPropertiesBuilder cameraPropertiesBuilder) {
		try {
			if (mCamera != null)
				cameraPropertiesBuilder.setCameraProperties(mCamera).build();

		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called before surfaceChanged or onMeasure choose sizes, since both use the
	 * determinator.
	 */
	public void setICameraSizes(CameraSizesConfiguration cameraSizesConfiguration){
		this.pictureAndPreviewSizeDeterminator = new PictureAndPreviewSizeDeterminator(cameraSizesConfiguration);
	}
	
	/**
	 * Installs the callback right away when a camera is open; otherwise the builder runnable
	 * installs it after the next restart. Halted frames are dropped before any thread starts.
	 */
	public void setPreviewFrameListener(final IFrameListener iGenerateDataFromPic)
	{		
		cameraPreviewFrameListener = iGenerateDataFromPic;			
		if(mCamera != null){
			mCamera.setPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera camera) {
					if(!haltPreviewFrameListener){
						cameraFrameRunnable.setData(data, camera);	
						new Thread(cameraFrameRunnable).start();
					}											
				}
			});
		}						
	}
	
	/**
	 * Checks the listener and halt flag before and after taking its own lock. It then returns the
	 * frame buffer to the camera for reuse, and only while a camera is open.
	 */
	private class CameraFrameRunnable implements Runnable{
		private byte[] data;
		private Camera camera;
		public void setData(byte[] data, Camera camera){
			this.data = data;
			this.camera = camera;
		}
		public void run() {
			if(cameraPreviewFrameListener != null && !haltPreviewFrameListener){
				synchronized(this){	
					if(cameraPreviewFrameListener != null && !haltPreviewFrameListener){
						if(mCamera != null)
							camera.addCallbackBuffer(data);
						
					}
				}
			}			
		}		
	}
	
	/**
	 * Safe to repeat, since it returns early with no camera. Callbacks are cleared before stopping
	 * and releasing, and it resets mSurfaceConfiguring so the next surfaceChanged chooses sizes
	 * again.
	 */
	public void stop() {
		if (null == mCamera) {
			return;
		}
		
		mSurfaceConfiguring = false;
		
		mCamera.setFaceDetectionListener(null);
		mCamera.setPreviewCallback(null);		
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}


	/**
	 * LowResFrame streams preview frames and runs runAfterListenerSet at once, so that argument
	 * must be non-null. Every other send type takes one picture and never runs it.
	 */
	public void onAction(Properties properties, final IFrameListener cameraListener, Runnable runAfterListenerSet) {
		switch(properties.getSendType()){
			case LowResFrame:  
				this.setPreviewFrameListener(cameraListener);
				runAfterListenerSet.run();
				break;
			default:
				this.takePic(cameraListener);			
				break;
    	}		
	}

	public void haltFrameListener() {
		haltPreviewFrameListener = true;		
	}
	
	public void resumeFrameListener(){
		haltPreviewFrameListener = false;
	}			
	public void onDestroy() {
		if(mCamera != null)
			mCamera.release();
	}
		
}
