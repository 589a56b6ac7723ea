package com.pelvovik.model.ruler;

/**
 * Direction of a ruler guide line.
 */
public enum RulerType {
    HORIZONTAL,
    VERTICAL
}
