package com.pelvovik.model;

public class StyleInfo {
}
