/*
 * Drives QR scanning for verification as the camera output. getFrameListener picks the path from a
 * preference: frames go either straight to a BarcodeListener, or through frameListener, which also
 * uploads frames to the qr-verify endpoint. On a decoded barcode, camera output is halted, the
 * barcode is validated and the environment preference switched. The scan is then sent at once, or
 * after the SDK re-initialises when the QR names another host. The barcode, image and flags are
 * per-scan state that reset clears for the next attempt.
 */
package com.melriro.core;

import android.app.Activity;
import android.graphics.Rect;
import android.hardware.Camera;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melriro.core.barcode.BarcodeData;
import com.melriro.core.barcode.BarcodeListener;
import com.melriro.core.barcode.BracodeScannedRequest;
import com.melriro.core.barcode.IBarcodeListenerCallback;
import com.melriro.core.config.Preferences;
import com.melriro.core.config.SettingsPrefHandler;
import com.melriro.core.logs.Logger;
import com.melriro.core.logs.loggly.exceptions.QrLogglyException;

import java.util.ArrayList;

/**
 * Qr scan
 */
class QrCameraHandler implements ICameraHandler {
    private static final String TAG = QrCameraHandler.class.getSimpleName();
    private final Activity activity;

    /**
     * Bitmap edit applied to each uploaded verification frame; the QR image sent with the scan is
     * rotated left by its own EditBitmapActionRotateToLeft instead.
     */
    private final IEditBitmapAction cropType;
    /**
     * Compress setting given to GenerateDataForRequest for both uploaded frames and the final QR
     * image.
     */
    private final int compress;
    /**
     * First barcode accepted in this scan; while it is set, later detections are ignored, and
     * validation failure or reset sets it back to null.
     */
    private BarcodeData barcode;
    /**
     * Path appended to the base URL for the scanned-QR request and for error logging.
     */
    private final String qrScannedUrl;

    /**
     * Frame bytes captured with the accepted barcode, used when the request is finally sent,
     * possibly after a domain change.
     */
    private byte[] imageData;
    /**
     * qrScanned and alreadyGotResult together let executeOnQrScanned send at most one request per
     * scan.
     */
    private boolean qrScanned;
    private boolean alreadyGotResult;
    private boolean instructionFinish;
    /**
     * Parameters of the latest frame in upload mode; in barcode-only mode they are taken from the
     * scan callback instead. The same-host path builds the QR image from them.
     */
    private CameraParameters cameraParametersFromListener;

    /**
     * Replaced by reset, so detection starts over with a new listener.
     */
    private BarcodeListener barcodeListener;

    /**
     * Routes frames to frameListenerOnCameraDataRead; this instance is also the lock that
     * serialises frame handling.
     */
    private final IFrameListener frameListener = new IFrameListener() {
        @Override
        public void onCameraDataRead(byte[] data, Camera camera, final CameraParameters cameraParameters) {
            frameListenerOnCameraDataRead(data, camera, cameraParameters);
        }
    };

    private final IBarcodeListenerCallback barcodeCallback = new IBarcodeListenerCallback() {
        @Override
        public void onScanned(BarcodeData scanned, byte[] data, CameraParameters cameraParameters) {
            barcodeListenerOnScanned(scanned, data, cameraParameters);
        }

        // The detector can't run. Further camera starts are blocked, an error whose button asks
        // for support is shown, and a critical analytics event is tracked.
        public void onDetectorNotOperational() {
            PreventStartCameraService.getInstance().setPreventStartCamera(true);
            handleQrError(activity, getScannerNotOperationalErrorViewBinder());

            MixPanelBuilder.getInstance(activity).trackEvent(
                    "pv mobile error qr reader missing",
                    "BarcodeDetector not operational",
                    MixpanelEvent.pv,
                    MixpanelCategory.critical);
        }
    };

    /**
     * Only stores its inputs and creates the first BarcodeListener bound to barcodeCallback.
     */
    public QrCameraHandler(final Activity activity, final IEditBitmapAction cropType, final int compress, final String qrScannedUrl) {
        this.activity = activity;
        this.cropType = cropType;
        this.compress = compress;
        this.qrScannedUrl = qrScannedUrl;
        barcodeListener = new BarcodeListener(activity, barcodeCallback);
    }

    /**
     * Runs on a decoded barcode. Camera output is halted and its handler detached first, so no
     * more frames arrive while this scan is processed.
     */
    private void barcodeListenerOnScanned(final BarcodeData scanned, byte[] data, CameraParameters cameraParameters) {
        // In barcode-only mode frameListener never runs, so the parameters must be captured here;
        // in upload mode the latest frame's parameters are kept.
        if (!Preferences.getInstance().shouldSendQrVerifyImages()) {
            cameraParametersFromListener = cameraParameters;
        }

        ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().getCameraOutput().halt();
        ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().getCameraOutput().setHandler(null);

        // Only the first barcode of a scan is processed; a later callback while one is held only
        // halts the camera again.
        if (barcode == null) { // one more validation
            barcode = scanned;
            imageData = data;

            // On failure validateBarcode has already shown the error and cleared barcode, so a
            // fresh scan can be accepted.
            if (!validateBarcode(activity)) {
                return;
            }

            // Environment comes from the barcode before the host comparison below.
            Preferences.getInstance().setEnvironment(barcode.getEnvironment());

            MixPanelBuilder.getInstance(activity).trackEvent(
                    "act mobile qr scanned",
                    "qr",
                    MixpanelEvent.act,
                    MixpanelCategory.serenity);

            // When the base URL differs from the barcode's hostname, sending waits for the domain
            // switch; when they are equal, sending happens here.
            if (!Preferences.getInstance().getBaseUrl().equals(barcode.getHostname())) {
                handleScannedDifferentDomain(cameraParameters);
            } else {
                Logger.d(TAG, "onScanned same environment");
                qrScanned = true;
                // This path uses cameraParametersFromListener, whereas the different-host path
                // uses the parameters passed to this call.
                executeOnQrScanned(imageData, cameraParametersFromListener);
            }
        }
    }

    /**
     * Upload mode: each frame is fed to the barcode listener and, until detection finishes, also
     * offered to the send queue.
     */
    private void frameListenerOnCameraDataRead(final byte[] data, final Camera camera, final CameraParameters cameraParameters) {
        synchronized (frameListener) {
            cameraParametersFromListener = cameraParameters;
            barcodeListener.onCameraDataRead(data, camera, cameraParameters);
            if (barcodeListener.didFinishDetection()) {
                // detection is done, no more frames are sent
                return;
            }
            // SendFrameQueue decides whether this frame's upload runs now.
            SendFrameQueue.getInstance().runIfPossible(new Runnable() {
                @Override
                public void run() {
                    Logger.i(TAG, "FrameListener SendFrameQueue.getInstance().runIfPossible");
                    // Encodes the frame with the same compress and bottom-crop settings used for
                    // the final QR image.
                    final CameraData cameraData = new GenerateDataForRequest().setCompress(compress)
                            .setBottomCropHeight(cameraParameters.getBottomCropHeight())
                            .generateDataWithCameraDataBuilder(data, cameraParameters).build();

                    new SendFrameImageTask("@/qr-verify")
                            .input(cameraData).action(cropType, new IBitmapListener() {
                                @Override
                                public void rectAfterCrop(final Rect rect) {
                                    // Records the crop rectangle reported by the edit on the
                                    // shared CameraParameters.
                                    cameraParameters.setLatestCropRectForLandscapeImage(rect);
                                }
                            }, new IServerCallback<BaseAction[]>() {
                                @Override
                                public void onServerGoodResults(final BaseAction[] baseActions) {
                                    try {
                                        // Camera output resumes only when NextActionService
                                        // reports that the returned actions free the camera and
                                        // the app is in the foreground; exceptions here are logged
                                        // and swallowed.
                                        if (NextActionService.getInstance().freeCamera(baseActions)) {
                                            if (!BackgroundManager.getInstance().isInBackground()) {
                                                ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().getCameraOutput().resume();
                                            }
                                        }
                                    } catch (Exception e) {
                                        Logger.w(TAG, "FrameListener sendFrameImageTask error", e);
                                    }
                                }

                                // A failed upload resumes camera output without any foreground
                                // check.
                                public void onError(VolleyError error) {
                                    ((CameraFragment.CameraFragmentInteraction) activity).getCameraFragment().getCameraOutput().resume();
                                }

                                @Override
                                public void freeFrameQueue() {

                                }

                                public void onFinishTakePic(){

                                }

                            });
                }
            });
        }
    }

    /**
     * Stores the new hostname, registers a runnable that sends the scan once the SDK reports the
     * domain change done, then starts mobile init for the new domain.
     */
    private void handleScannedDifferentDomain(final CameraParameters cameraParameters) {
        Logger.d(TAG, "handleScannedDifferentDomain domain changed from [" + Preferences.getInstance().getBaseUrl() + "] to [" + barcode.getHostname() + "]");

        Preferences.getInstance().setHostname(barcode.getHostname());

        Logger.d(TAG, "BarcodeListener onScannedFromDifferentDomain calling mobileInit with new host [" + barcode.getHostname() + "] and old campaign [" + Preferences.getInstance().getCampaignId() + "]");
        GlassesonSDK.get().setOnDomainChangedListener(new Runnable() {

            @Override
            public void run() {
                qrScanned = true;
                // Uses the parameters captured from the scan callback when the switch began.
                executeOnQrScanned(imageData, cameraParameters);
                Logger.d(TAG, "MobileInit done (domain changed)");
            }
        }).initMobileAfterDomainChanged();
    }

    /**
     * Rejects a barcode lacking a hostname or a socket id: it logs the failure, tracks a critical
     * event, shows the try-again error and clears barcode. Returns true only when both values are
     * present.
     */
    private boolean validateBarcode(Activity listener) {
        if (barcode.getHostname() == null) {
            Logger.d(TAG, "Barcode is corrupted " + barcode.getScannedValue(),
                    new QrLogglyException(Preferences.getInstance().getEnvironment(),
                            "", new SessionManager().getCurrentSessionId(),
                            new Throwable("Barcode is corrupted " + barcode.getScannedValue())));
            MixPanelBuilder.getInstance(activity).trackEvent(
                    "pv mobile error qr unrecognized", "QR data is corrupted, host name not found",
                    MixpanelEvent.pv, MixpanelCategory.critical);

            handleQrError(listener, getTryAgainErrorViewBinder());

            barcode = null;
            return false;
        }

        if (barcode.getSocketId() == null) {
            Logger.d(TAG, "Socket id is missing" + barcode.getScannedValue(),
                    new QrLogglyException(Preferences.getInstance().getEnvironment(), "",
                            new SessionManager().getCurrentSessionId(),
                            new Throwable("Socket id is missing, barcode: " + barcode.getScannedValue())));
            MixPanelBuilder.getInstance(activity).trackEvent(
                    "pv mobile error qr",
                    "QR data is corrupted, Socket id is missing",
                    MixpanelEvent.pv, MixpanelCategory.critical);

            handleQrError(listener, getTryAgainErrorViewBinder());

            barcode = null;
            return false;
        }

        return true;
    }

    /**
     * Sends the scan at most once. It needs the app in the foreground, a barcode with a socket id,
     * qrScanned set and no earlier result. alreadyGotResult is set first, so a repeat call does
     * nothing. If updateVersionIfNeed returns false, the method stops with that flag set and no
     * request goes out until reset.
     */
    private void executeOnQrScanned(final byte[] data, final CameraParameters cameraParameters) {
        Logger.d(TAG, "executeOnQrScanned");

        boolean isBackground = BackgroundManager.get(activity.getApplication()).isInBackground();

        if (!isBackground && (barcode != null && barcode.getSocketId() != null) && !alreadyGotResult && qrScanned) {
            Logger.d(TAG, "executeOnQrScanned run BarcodeScannedHandler");
            alreadyGotResult = true;

            SettingsPrefHandler mSettingsPrefHandler = new SettingsPrefHandler();
            // Falls back to 1.0.0 when the setting is absent.
            String settingsAndroidVersion = mSettingsPrefHandler.getSetting("force_android_version", "1.0.0");
            if (!mSettingsPrefHandler.updateVersionIfNeed(activity, settingsAndroidVersion)) {
                return;
            }

            CameraData cameraData = null;

            String campaignId = Preferences.getInstance().getCampaignId();

            // For campaign ids pro and pro-mini, cameraData stays null and no image is sent; any
            // other id, null included, gets the frame encoded and rotated left.
            if (!"pro".equals(campaignId) && !"pro-mini".equals(campaignId)) {
                cameraData = new GenerateDataForRequest().setCompress(compress)
                        .setBottomCropHeight(cameraParameters.getBottomCropHeight())
                        .generateDataWithCameraDataBuilder(data, cameraParameters).build();

                cameraData.image_data = new EditBitmapActionRotateToLeft().editDataImageAndConvertToByteArray(cameraData);
            } else {
                Logger.d(TAG, "executeOnQrScanned northwind campaign, not sending QR image in request");
            }

            // The request carries the barcode's socket and paired-device ids, the mobile socket
            // id, the optional image, the full URL and the current user id.
            VolleyHelper.getRequestQueue(activity).add(new BracodeScannedRequest(barcode.getSocketId(),
                    barcode.getPairedDeviceId(), Preferences.getInstance().getMobileSocketId(), cameraData,
                    Preferences.getInstance().getBaseUrl() + qrScannedUrl,
                    UserIdentificationService.getInstance().getCurrentUserId(),
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(final VolleyError error) {
                            // cancel the pending instruction timer handler
                            ((IVerificationPageHelper) activity).cancelInstructionWithTimerHandler();

                            // The error goes to the shared Volley error listener with the failing
                            // URL; then the try-again view is shown and the raw response and QR
                            // data are logged.
                            new VolleyErrorListener(activity).setUrl(Preferences.getInstance().getBaseUrl() + qrScannedUrl).onErrorResponse(error);

                            handleQrError(activity, getTryAgainErrorViewBinder());

                            VolleyExtendError volleyExtendError = new VolleyExtendError();
                            volleyExtendError.setErrorData(error);
                            Logger.e(TAG, "BarcodeScannedRequest executeOnQrScanned onErrorResponse", new QrLogglyException(Preferences.getInstance().getBaseUrl() + qrScannedUrl, new Throwable("BarcodeScannedRequest bad response! " + "message is: [" + error.getLocalizedMessage() + "], response-data: [ " + volleyExtendError.getServerRawData() + "], qr-data: [" + barcode.getScannedValue() + "], error-type: [" + volleyExtendError.getType() + "]", error)));
                        }
                    },
                    new Response.Listener<BaseAction[]>() {

                        @Override
                        public void onResponse(BaseAction[] baseActions) {
                            // cancel the pending instruction timer handler
                            ((IVerificationPageHelper) activity).cancelInstructionWithTimerHandler();

                            // The server's actions replace the pending ones and are run.
                            NextActionService.getInstance().setActions(baseActions);
                            NextActionService.getInstance().executeActions();
                        }
                    }, activity));
        }
    }

    @Override
    public IFrameListener getFrameListener() {
        // Chooses what the camera feeds: frameListener when QR verify images should be sent,
        // otherwise the bare BarcodeListener.
        if (Preferences.getInstance().shouldSendQrVerifyImages()) {
            return frameListener;
        } else {
            return barcodeListener;
        }
    }

    //===================== CLEAN UP ======================//

    @Override
    public Runnable onInstructionFinish() {
        return new Runnable() {
            @Override
            public void run() {
                instructionFinish = true;
            }
        };
    }

    @Override
    public void reset() {
        // Clears all per-scan state and replaces the BarcodeListener so detection starts over;
        // instructionFinish is left unchanged.
        qrScanned = false;
        alreadyGotResult = false;
        barcode = null;
        imageData = null;
        cameraParametersFromListener = null;
        barcodeListener = new BarcodeListener(activity, barcodeCallback);
    }

    //===================== UI HELPERS ======================//

    private void handleQrError(Activity activity, ITutorialBinder errorViewBinder) {
        ((GlobalListenerToFragment) activity).onBindErrorView(errorViewBinder);
    }

    /**
     * Try-again error with the oops sound; its button queues a ResetToVerifyAction and runs it.
     */
    private ITutorialBinder getTryAgainErrorViewBinder() {

        ArrayList<GlassesonResourceSound> soundList = new ArrayList<>();
        soundList.add(new GlassesonResourceSound("oops.mp3"));

        return new CopyGlassErrorViewBinder().setTitle("Oops!")
                .setContent("Something went wrong, probably\ndue to a network glitch.\n\nPlease try scanning the QR again.")
                .setButtonText("Okay").setMixpanelEvent(new MixpanelEventNew("QR Error", "QR Error", "", MixpanelCategory.critical.name())).setAction(new Runnable() {

                    @Override
                    public void run() {
                        NextActionService.getInstance().setActions(new ResetToVerifyAction());
                        NextActionService.getInstance().executeActions();
                    }
                }).setIconResource(R.drawable.oops).setSoundResources(soundList);
    }

    /**
     * Shown when the detector is not operational; its button asks the SDK listener for support
     * instead of retrying.
     */
    private ITutorialBinder getScannerNotOperationalErrorViewBinder() {

        ArrayList<GlassesonResourceSound> soundList = new ArrayList<>();
        soundList.add(new GlassesonResourceSound("something_went_wrong.mp3"));

        return new CopyGlassErrorViewBinder().setTitle("QR Scanner Failed To Initialize")
                .setContent("Please contact our support team for assistance in solving this issue").setAction(new Runnable() {
                    @Override
                    public void run() {
                        ISdkListener sdkListener = (ISdkListener) activity;
                        sdkListener.userNeedsSupport();
                    }
                }).setButtonText("Contact Support").setIconResource(R.drawable.ic_missing_qr_scanner).setSoundResources(soundList);
    }
}
