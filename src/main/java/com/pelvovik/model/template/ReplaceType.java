package com.pelvovik.model.template;

/**
 * What a template's replaceable item replaces: a scene's media, a picture in picture, a caption,
 * a title, a watermark, the cover or the ending.
 */
public enum ReplaceType {
    TypeScene,
    TypePip,
    TypeWord,
    TypeTitle,
    TypeWater,
    TypeCover,
    TypeEnding
}
