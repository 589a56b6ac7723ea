package com.pelvovik.model;

public class ExtEffectInfo {
}
