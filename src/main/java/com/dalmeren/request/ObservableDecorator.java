package com.dalmeren.request;

import androidx.annotation.Keep;

import rx.Observable;

import xo.j_2;

/**
 * RxJava转换控制器，控制数据的来源和返回所在的线程
 */
@Keep
public class ObservableDecorator {

    // 从后台查询数据并处理的子线程，获取数据后回到主线程($服务线程$ -> $主线程$)
    public static <T> Observable<T> decorate(Observable<T> observable) {
        return observable.o(wr.a_2.c()).s(qr.a_2.b()).d(qr.a_2.b());
    }

    // 从后台查询数据并处理的子线程，获取数据后也在非主线程($服务线程$ -> $IO线程$)
    public static <T> Observable<T> IODecorate(Observable<T> observable) {
        return observable.o(wr.a_2.c()).s(wr.a_2.c()).d(wr.a_2.c());
    }

    public static <T> j_2<T> decorateRx2(j_2<T> observableSource) {
        return observableSource
                .U(ip.a_2.b())
                .W(zo.a_2.a())
                .H(zo.a_2.a());
    }
}
