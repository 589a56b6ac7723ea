package com.pelvovik.model;

public class MOInfo {
}
