/*
 * Turns the stop button of the recording notification into a broadcast back to this receiver,
 * which passes the stop request to RecorderFacade.releaseRecorder.
 */
package com.pelvovik.demo.recorder.core;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.vecore.base.lib.utils.LogUtil;

import app.recorder.RecorderFacade;
import app.recording.RecordState;

public class NoticationReceiver extends BroadcastReceiver {
    /**
     * The PendingIntent here and onReceive must use the same action string "action_sr_stop".
     * Request code 1 plus the action identify the PendingIntent, so repeated calls match the same
     * one.
     */
    public static PendingIntent createStopIntent(Context context) {
        Intent intent = new Intent(context, NoticationReceiver.class);
        intent.setAction("action_sr_stop");
        int flage;
        // On Android 11 and later the PendingIntent is made mutable. On older versions an existing
        // matching one is updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            flage = PendingIntent.FLAG_MUTABLE;
        } else {
            flage = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        return PendingIntent.getBroadcast(context, 1, intent, flage);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.i("NoticationReceiver", "onReceive: " + action + " >" + RecordState.isRecording() + " >");
        // Any other action is only logged.
        if ("action_sr_stop".equals(action)) {
            //结束录制
            RecorderFacade.releaseRecorder(context);
        }
    }
}
