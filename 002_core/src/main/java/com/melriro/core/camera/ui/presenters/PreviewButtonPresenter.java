/*
 * Drives the camera preview's action button: addButton sets its title from a ButtonModel, wires a
 * click that hands the model's actions to NextActionService and runs them, and reveals the
 * indicator view. A click disables the button and shows an uploading label, and it stays disabled
 * until enableClick is called. setText and enableClick post their work to the supplied Handler,
 * while the other methods touch the views on the calling thread.
 */
package com.melriro.core.camera.ui.presenters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;

import com.melriro.core.ButtonModel;
import com.melriro.core.NextActionService;
import com.melriro.core.R;

import java.lang.ref.WeakReference;

public class PreviewButtonPresenter implements IPreviewButtonPresenter {

    private WeakReference<Context> mContext;
    private View cameraButtonIndicator;
    private Button cameraButton;
    private Handler mHandler;

    public PreviewButtonPresenter(WeakReference<Context> context, View root, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

        findViews(root);
    }

    private void findViews(View fragmentRoot) {
        // Both views are looked up once here, and each method assumes the root contains them; only
        // the two posted runnables check the button for null.
        cameraButtonIndicator = fragmentRoot.findViewById(R.id.camera_button_indicator);
        cameraButton = (Button) fragmentRoot.findViewById(R.id.camera_button_id);
    }


    @Override
    public void showButton() {
        cameraButtonIndicator.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideButton() {
        cameraButtonIndicator.setVisibility(View.GONE);
    }

    @Override
    public void setText(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if(cameraButton != null) {
                    cameraButton.setText(text);
                }
            }
        });
    }

    @Override
    public void addButton(final ButtonModel buttonModel) {
        cameraButton.setText(buttonModel.buttonTitle);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts as a one-shot guard: the first click clears clickable, so later clicks skip
                // this block until enableClick restores it.
                if (cameraButton.isClickable()) {
                    synchronized (this) {
                        cameraButton.setClickable(false);

                        //Update Next Actions
                        NextActionService.getInstance().setActions(buttonModel.actions);
                        NextActionService.getInstance().executeActions();

                        //Set button title temporary
                        cameraButton.setText("Uploading...");
                    }
                }
            }
        });

        showButton();
    }

    @Override
    public void enableClick() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraButton != null) {
                    cameraButton.setClickable(true);
                }
            }
        });
    }
}
