/*
 * Shows a dialog with the short-record layout and no background dim, then dismisses it by itself
 * one second after each call to show. One timer subscription is kept in a field, so showing again
 * replaces the running countdown.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;

public class AutoDismissDialog extends BaseDialog {

    private Subscription timeoutSubscription;

    public AutoDismissDialog(@NonNull Context context) {
        super(context);
    }

    private void onTimeout(Object o) {
        dismiss();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_short_view);
        setDimAmount(0f);
    }

    @Override
    public void show() {
        super.show();
        // Dismiss automatically after one second
        if (timeoutSubscription != null) {
            timeoutSubscription.unsubscribe();
        }
        timeoutSubscription = ObservableDecorator.decorate(Observable.timer(1L, TimeUnit.SECONDS))
                .subscribe((o) -> onTimeout(o));
    }
}
