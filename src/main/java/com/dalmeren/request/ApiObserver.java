/*
 * Base RxJava 2 observer for server replies. A non-null item with code 0 goes to onResult, any
 * other code shows its message as a toast, and a stream error shows a fixed connection-failure
 * toast. Both paths then call onComplete.
 */
package com.dalmeren.request;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.Keep;

import com.dalmeren.ui.DalmerenUI;

import io.reactivex.disposables.Disposable;

import io.reactivex.Observer;

@Keep
public class ApiObserver<T extends Result> implements Observer {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        showMessage("服务器连接失败，请检查网络后重试");
        onComplete();
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(Object o) {
        T t = (T) o;
        if (t != null) {
            int code = t.getCode();
            if (code == 0) {
                onResult(t);
            } else {
                showMessage(t.getMessage());
            }
            onComplete();
        }
    }

    public void onResult(T t) {
    }

    /**
     * Posts to the main looper because the callbacks may arrive on another thread and a Toast must
     * be shown from a looper thread.
     */
    private void showMessage(String s) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DalmerenUI.getContext(), s, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
