package com.pelvovik.model;

public class WordInfoExt {
}
