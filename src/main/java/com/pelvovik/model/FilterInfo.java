package com.pelvovik.model;

public class FilterInfo {
}
