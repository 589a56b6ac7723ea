package com.pelvovik.model;

public class WordTemplateInfo {
}
