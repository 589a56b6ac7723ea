package com.dalmeren.material;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

/** The server's answer carrying one template, such as the default story template. */
@Keep
public class MaterialTemplateResult extends Result {
    private MaterialTemplateData data;

    public MaterialTemplateData getData() {
        return data;
    }
}
