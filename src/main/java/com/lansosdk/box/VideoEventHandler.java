/*
 * Dispatches messages on the given looper to the VideoOneDoRunnable that it holds weakly. Code 302
 * calls notifyCompleted, 312 calls notifyProgress with arg1 and 304 calls notifyError; other codes
 * are ignored. Once the runnable has been collected, each message is logged and dropped.
 */
package com.lansosdk.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public final class VideoEventHandler extends Handler {
    private final WeakReference<VideoOneDoRunnable> runnableRef;
    private VideoOneDoRunnable runnable=null;

    public VideoEventHandler(VideoOneDoRunnable oneDoRunnable,VideoOneDoRunnable video, Looper myLooper) {
        super(myLooper);
        this.runnable=oneDoRunnable;
        this.runnableRef = new WeakReference<>(video);
    }

    @Override
    public final void handleMessage(Message message) {
    	VideoOneDoRunnable runnable = runnableRef.get();
        if (runnable == null) {
        	LSOLog.e( " unhandled events. error");
            return;
        }

        obtainMessage();
        int what = message.what;
        switch (what) {

            case 302: {
            	VideoOneDoRunnable.notifyCompleted(runnable);
            }
            break;
            case 312: {
            	VideoOneDoRunnable.notifyProgress(runnable,message.arg1);
            }
            break;
            case 304:
            	VideoOneDoRunnable.notifyError(runnable);
            break;
            default:
                break;
        }

    }
}
