/*
 * Shows a red border and caption around the camera view while focusing, and switches both to green
 * once focus locks. Every public method posts its view changes to the handler it is given, which
 * CameraPresentersManager binds to the main looper, so callers may use it from any thread. Views
 * are looked up once in the constructor, and text colors are resolved through a weak context
 * reference.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.ColorRes;
import android.view.View;
import android.widget.TextView;

import com.melriro.core.R;

import java.lang.ref.WeakReference;

public class FocusBorderIndicatorPresenter implements IFocusBorderIndicatorPresenter {

    private View cameraBorderFocusIndicator;
    private TextView cameraBorderFocusIndicatorText;

    private final Handler mHandler;

    // Context
    private WeakReference<Context> mContext;

    public FocusBorderIndicatorPresenter(WeakReference<Context> context, View cameraFragmentRoot, Handler handler) {
        mContext = context;
        mHandler = handler;

        findViews(cameraFragmentRoot);
    }

    private void findViews(View fragmentRoot) {
        cameraBorderFocusIndicator = fragmentRoot.findViewById(R.id.camera_border_focus_indicator);
        cameraBorderFocusIndicatorText = (TextView) fragmentRoot.findViewById(R.id.camera_border_focus_indicator_text);
    }

    @Override
    public void showFocusBorderIndicator() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cameraBorderFocusIndicator.setVisibility(View.VISIBLE);
                cameraBorderFocusIndicator.setBackgroundResource(R.drawable.camera_border_red);

                cameraBorderFocusIndicatorText.setVisibility(View.VISIBLE);
                cameraBorderFocusIndicatorText.setText("Focusing...");
                // If the context has been cleared, setTextColor leaves the text color unchanged,
                // though the text and visibility still update.
                setTextColor(cameraBorderFocusIndicatorText, R.color.red);
            }
        });
    }


    @Override
    public void hideFocusBorderIndicator() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // GONE removes both views from the layout; a later markFocusLocked then does
                // nothing until showFocusBorderIndicator runs again.
                cameraBorderFocusIndicator.setVisibility(View.GONE);
                cameraBorderFocusIndicatorText.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void markFocusLocked() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only an indicator that is already visible is recolored, so calling this while
                // hidden does not reveal the border or caption.
                if (cameraBorderFocusIndicator.getVisibility() == View.VISIBLE) {
                    cameraBorderFocusIndicator.setVisibility(View.VISIBLE);
                    cameraBorderFocusIndicator.setBackgroundResource(R.drawable.camera_border_green);

                    cameraBorderFocusIndicator.invalidate();
                }

                if (cameraBorderFocusIndicatorText.getVisibility() == View.VISIBLE) {
                    cameraBorderFocusIndicatorText.setVisibility(View.VISIBLE);
                    setTextColor(cameraBorderFocusIndicatorText, R.color.green);
                    cameraBorderFocusIndicatorText.setText("Focus locked");

                    cameraBorderFocusIndicatorText.invalidate();
                }
            }
        });
    }

    private void setTextColor(TextView textView, @ColorRes int color) {
        if (mContext.get() != null) {
            textView.setTextColor(mContext.get().getResources().getColor(color));
        }
    }
}
