package com.pelvovik.model;

public class StickerInfo {
}
