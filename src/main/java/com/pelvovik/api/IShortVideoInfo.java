package com.pelvovik.api;

public interface IShortVideoInfo {
}
