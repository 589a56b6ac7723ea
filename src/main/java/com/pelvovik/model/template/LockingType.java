package com.pelvovik.model.template;

/**
 * How far a template's media slot is locked: not at all (picked from photos, or from videos),
 * to pictures, to videos, or fully (not replaceable).
 */
public enum LockingType {
    LockingNone,
    LockingNone_video,
    LockingImage,
    LockingVideo,
    Locking
}
