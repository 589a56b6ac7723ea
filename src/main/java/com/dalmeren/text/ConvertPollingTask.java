/*
 * Polls a long-text speech task on a background thread for as long as the activity's converting
 * flag stays true. Each one-second pass posts a countdown message to the UI thread. On even values
 * of elapsedSeconds it also posts fetchLongTextResult. The loop ends once onConvertFinished clears
 * the flag.
 */
package com.dalmeren.text;

import com.dalmeren.text.entity.LongTextVoiceQueryResultData;

class ConvertPollingTask implements Runnable {

    final TextChangeVoiceActivity activity;
    final LongTextVoiceQueryResultData data;
    final String filePath;
    final boolean forSave;

    ConvertPollingTask(TextChangeVoiceActivity activity, LongTextVoiceQueryResultData data, String filePath, boolean isResult) {
        this.activity = activity;
        this.data = data;
        this.filePath = filePath;
        this.forSave = isResult;
    }

    @Override
    public void run() {
        while (activity.converting) {
            if (!activity.converting) {
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!activity.converting) {//如果处理完
                        return;
                    }
                    // Remaining time is totalSeconds minus elapsedSeconds, floored at 1: with 20
                    // and 25 it shows 1 rather than -5.
                    int currentRemain = activity.totalSeconds - activity.elapsedSeconds;
                    if (currentRemain <= 0) {
                        currentRemain = 1;
                    }
                    activity.showProgressDialog(false, "处理中，剩余" + currentRemain + "秒");
                }
            });
            // elapsedSeconds starts at 0, so queries go out on passes 0, 2, 4 and so on, about
            // every two seconds.
            if (activity.elapsedSeconds % 2 == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.fetchLongTextResult(data, filePath, forSave);
                    }
                });
            }
            activity.elapsedSeconds++;
        }
    }
}
