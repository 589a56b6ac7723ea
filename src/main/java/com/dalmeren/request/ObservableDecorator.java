/*
 * Applies thread choices to RxJava 1 and RxJava 2 observables: work is subscribed on the IO
 * scheduler, and results are delivered either on the Android main thread or back on IO.
 */
package com.dalmeren.request;

import androidx.annotation.Keep;

import rx.Observable;


/**
 * RxJava转换控制器，控制数据的来源和返回所在的线程
 */
@Keep
public class ObservableDecorator {

    // 从后台查询数据并处理的子线程，获取数据后回到主线程($服务线程$ -> $主线程$)
    public static <T> Observable<T> decorate(Observable<T> observable) {
        return observable.subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    }

    // 从后台查询数据并处理的子线程，获取数据后也在非主线程($服务线程$ -> $IO线程$)
    public static <T> Observable<T> IODecorate(Observable<T> observable) {
        return observable.subscribeOn(rx.schedulers.Schedulers.io()).unsubscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.schedulers.Schedulers.io());
    }

    /**
     * RxJava 2 counterpart of decorate: IO for the work, and the main thread for emissions and
     * unsubscribing.
     */
    public static <T> io.reactivex.Observable<T> decorateRx2(io.reactivex.Observable<T> observableSource) {
        return observableSource
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .unsubscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }
}
