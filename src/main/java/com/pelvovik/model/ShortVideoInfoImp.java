package com.pelvovik.model;

public class ShortVideoInfoImp {
}
