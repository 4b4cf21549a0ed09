/*
 * Carries out a go-to-next-page action against the host activity. handle stores the action,
 * records verification and QR pages for later go-back, and resets the orchestrator and pauses
 * sound for non-web pages. It then sends analytics and Mixpanel events, updates the stage watcher,
 * plays the action's sound and sends a finish request for the previous page. The page is shown by
 * a handler class found by name, either at once or after a checkmark animation. The activity must
 * implement each interface it is cast to whenever the matching field is set.
 */
package com.melriro.core;

import android.app.Activity;

import com.melriro.core.analytics.IAnalyticsHandler;
import com.melriro.core.logs.Logger;
import com.melriro.core.sensor.OnSensorManagerListener;

public class GoToNextPageActionHandler implements IActionHandler<GoToNextPageAction> {

    private static final String TAG = "NextPageActionHandler";
    private Activity activity;
    /**
     * Set by handle before any helper reads it; changeMixpanelToNextStep reads the step from here.
     */
    private GoToNextPageAction nextAction;


    private void trackMixpanelEvent(MixpanelEventNew mixpanelEvent) {
        if (mixpanelEvent != null) {
            MixPanelBuilder.getInstance(activity.getBaseContext()).trackEvent(mixpanelEvent);
        }
    }


    private void changeMixpanelToNextStep(String mixpanelStep) {
        // Reads nextAction.page.mixpanelStep from the stored field rather than its parameter, so
        // it relies on handle having set nextAction.
        MixPanelBuilder.getInstance(activity.getBaseContext()).setStep(nextAction.page.mixpanelStep);
    }

    @Override
    public void handle(final Activity activity, final GoToNextPageAction nextAction) {
        // Dereferences the page, so an action without a parsed page fails here.
        Logger.d(TAG, "handle nextPage is " + nextAction.getGlassesonPage().getClass().getSimpleName());

        this.activity = activity;
        this.nextAction = nextAction;

        // These pages become the target that GoBackToPreviousVerificationPageActionHandler
        // replays.
        if (nextAction.page instanceof VerificationPage || nextAction.page instanceof QRScanPage) {
            NextActionService.getInstance().setLastVerificationPageAction(nextAction);
        }

        // Web view pages keep the orchestrator state and leave the current sound playing.
        if (!(nextAction.page instanceof WebViewPage)) {
            Orchestrator2.getInstance().reset();
            SoundManager.get().pause();
        }

        // The success event is tracked before the step changes, and the action's own event after
        // it.
        trackMixpanelEvent(nextAction.successMixpanelEvent);

        changeMixpanelToNextStep(nextAction.page.mixpanelStep);

        trackMixpanelEvent(nextAction.mixpanelEvent);

        if (nextAction.analyticsEvent != null) {
            ((IAnalyticsHandler) activity).onAnalyticsEvent(nextAction.analyticsEvent);
        }

        NextActionService.getInstance().setCurrentAction(nextAction);

        if (activity instanceof OnSensorManagerListener) {
            ((OnSensorManagerListener) activity).stopVerticalObserver();
        }

        if (nextAction.page.webStage != null) {
            StageWatcherService.get().init();
            StageWatcherService.get().setNextStage(nextAction.page.webStage);
        }

        playSoundIfNeed(nextAction.sound);

        if (nextAction.finishPreviousPageRequestUrl != null) {
            ((IVerificationPageHelper) activity).sendPageFinishRequest(nextAction.finishPreviousPageRequestUrl);
        }

        // A checkmark transition defers page handling until showCheckMark runs the runnable. There
        // the camera fragments are removed and the hamburger colour is set after the page is
        // handled; otherwise the colour is set first.
        if (nextAction.transitionType != null && nextAction.transitionType.equals(TransitionType.checkmark)) {
            ((IManipulateView) activity).showCheckMark(new Runnable() {
                @Override
                public void run() {
                    ((IManipulateView) activity).removeCameraFragments();
                    handlePage(nextAction, activity);
                    ((INavigationActions) activity).setHamburgerColor(nextAction.page.hamburgerColor);
                }
            });
        }
        else {
            ((INavigationActions) activity).setHamburgerColor(nextAction.page.hamburgerColor);
            handlePage(nextAction, activity);
        }
    }

    private void playSoundIfNeed(final GlassesonResourceSound sound) {
        if (sound != null) {
            // Playback is posted to the UI thread, and the completion callback does nothing.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((IPlaySound) activity).playSound(sound, new SoundManager.SoundManagerOnComplete() {
                        @Override
                        public void onCompleteSound() {

                        }
                    }, true);
                }
            });
        }
    }

    private void handlePage(GoToNextPageAction nextAction, Activity listener) {
        Class clazz;
        try {
            // The handler class name is the page class's full name plus Handler, e.g.
            // com.melriro.core.VerificationPage gives com.melriro.core.VerificationPageHandler.
            // The package prefix is added when it is missing.
            String packageName = nextAction.getGlassesonPage().getClass().getName();
            String prefixOfPackage = "com.melriro.core.";
            if (!packageName.contains(prefixOfPackage)) {
                packageName = prefixOfPackage + packageName;
            }

            clazz = Class.forName(packageName + "Handler");
            IPageHandler handler = ((IPageHandler) clazz.newInstance());
            handler.handle(listener, nextAction.getGlassesonPage());
        }
        catch (ClassNotFoundException e) {
            // Reflection failures are only logged, so the page is never shown.
            Logger.e(TAG, "handlePage ClassNotFoundException", e);
        }
        catch (InstantiationException e) {
            Logger.e(TAG, "handlePage InstantiationException", e);
        }
        catch (IllegalAccessException e) {
            Logger.e(TAG, "handlePage IllegalAccessException", e);
        }
    }
}
