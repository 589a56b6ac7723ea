package com.pelvovik.model;

public class CollageInfo {
}
