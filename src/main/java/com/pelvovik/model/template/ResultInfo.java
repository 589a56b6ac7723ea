package com.pelvovik.model.template;

/**
 * The outcome of one template step: success, or the error it stopped at.
 */
public class ResultInfo {

    private final String mError;

    public ResultInfo() {
        mError = null;
    }

    public ResultInfo(String error) {
        mError = error;
    }

    public boolean isSuccess() {
        return mError == null;
    }

    public String getError() {
        return mError;
    }
}
