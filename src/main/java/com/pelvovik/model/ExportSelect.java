package com.pelvovik.model;

/**
 * What the export button exports.
 */
public enum ExportSelect {
    DEFAULT_EXPORT,
    EDIT_COVER,
    EXAMPLE_EXPORT,
    TEMPLATE_EXPORT
}
