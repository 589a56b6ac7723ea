/*
 * Response body of the face-result query. It adds the VideoInfo whose state and video URL
 * queryFaceResult reads; getMessage comes from Result.
 */
package com.dalmeren.face;

import androidx.annotation.Keep;

import com.dalmeren.request.Result;

import ui.facefusion.VideoInfo;

@Keep
public class FaceQueryResult extends Result {
    private VideoInfo data;

    public VideoInfo getData() {
        return data;
    }

    public void setData(VideoInfo data) {
        this.data = data;
    }
}
