package com.pelvovik.model;

public class SoundInfo {
}
