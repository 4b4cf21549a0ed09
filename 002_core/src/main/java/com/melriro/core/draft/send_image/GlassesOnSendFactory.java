/*
 * Picks the upload path for a captured camera frame from the send type and starts it right away.
 * The four high-resolution cases each build a task, give it the frame and properties through
 * input, and start action with a sample size of 1. That makes the task decode, edit and compress
 * the image on its own thread and then send it. The low-resolution case only queues a runnable on
 * the shared frame queue. The method returns null for every type, so callers get no task handle
 * and the work runs only as a side effect.
 */
package com.melriro.core.draft.send_image;

import android.content.Context;
import android.util.Log;

import com.melriro.core.AnalyzeFocusService;
import com.melriro.core.CameraData;
import com.melriro.core.CameraSurfaceView;
import com.melriro.core.EditBitmapActionRotateCropSquare;
import com.melriro.core.ISendImageTaskListener;
import com.melriro.core.Orchestrator;
import com.melriro.core.Orchestrator2;
import com.melriro.core.SendFrameQueue;
import com.melriro.core.SendTaskEnum;
import com.melriro.core.SoundManager;
import com.melriro.core.config.Properties;

import java.util.concurrent.CountDownLatch;

public class GlassesOnSendFactory {

    public static Orchestrator.IOrchestratorTask sendImageTask(SendTaskEnum sendType, ISendImageTaskListener listener, CameraData input, Context context, Properties properties, Orchestrator2 orchestrator, SoundManager soundManager, CountDownLatch countDownLatch, AnalyzeFocusService analyzeFocusService, CameraSurfaceView cameraSurfaceView){

        // A send type with no matching case does nothing and still falls through to the null
        // return.
        switch (sendType){
            case HighResRotateCropTilt:
                // Only the tilt variant gets the latch, so only this path counts it down when its
                // upload finishes.
                new SendHighResImageTaskWithTilt(listener,context,orchestrator, soundManager, countDownLatch).input(input,properties).action(new EditBitmapActionRotateCropSquare(input), 1);
                break;
            case HighResRotateCropNotSeparate:
                new SendHighResImageTaskNotSeparate(listener, context, orchestrator,soundManager).input(input,properties).action(new EditBitmapActionRotateCropSquare(input), 1);
                break;
            case HighResRotate:
                // Unlike the other high-resolution cases, the edit step here comes from the
                // properties' send action, not a fixed rotate-crop-square action.
                new SendHighResImageTaskNotSeparate(listener, context, orchestrator,soundManager).input(input,properties).action(properties.getSendAction(), 1);
                break;
            case HighResAndCrop:
                new SendHighResImageTask(listener,context,orchestrator,soundManager).input(input,properties).action(new EditBitmapActionRotateCropSquare(input), 1);
                break;
            case LowResFrame:
                // No upload happens here; whether the runnable runs, and so whether the surface
                // view's frame listener is halted, is decided by the frame queue.
                SendFrameQueue.getInstance().runIfPossible(
                        new Runnable() {
                            @Override
                            public void run() {
                                cameraSurfaceView.haltFrameListener();
                                Log.i("sendFrameImageTask", "SendFrameQueue.getInstance().runIfPossible");
                            }
                        }
                );
                break;
        }
        return null;
    }

}
