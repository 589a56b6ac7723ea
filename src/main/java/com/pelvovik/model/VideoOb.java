package com.pelvovik.model;

public class VideoOb {
}
