package com.dalmeren.fonts;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import java.util.List;

/** The server's answer to a font lookup by names. */
@Keep
public class FontResult extends Result {
    private List<FontData> data;

    public List<FontData> getData() {
        return data;
    }
}
