package com.pelvovik.model.timedata;

public abstract class TimeDataInfo<T> {
}
