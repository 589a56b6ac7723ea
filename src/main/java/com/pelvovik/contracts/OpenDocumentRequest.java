package com.pelvovik.contracts;

/**
 * What the system document picker is asked for: the MIME types (null for any) and whether
 * several documents may be picked.
 */
public class OpenDocumentRequest {

    private final String[] mMimeTypes;
    private final boolean mMultiple;

    public OpenDocumentRequest(String[] mimeTypes, boolean multiple) {
        mMimeTypes = mimeTypes;
        mMultiple = multiple;
    }

    public String[] getMimeTypes() {
        return mMimeTypes;
    }

    public boolean isMultiple() {
        return mMultiple;
    }
}
