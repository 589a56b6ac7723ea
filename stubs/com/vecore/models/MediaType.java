// Stand-in for the video engine (com.vecore): no decoding and no GL drawing.
package com.vecore.models;

/** Kind of a media: picture or video. */
public enum MediaType {
    MEDIA_VIDEO_TYPE, MEDIA_IMAGE_TYPE;
}
