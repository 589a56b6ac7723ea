package com.pelvovik.demo.text.helper;


public class ExtractAudioHelper  {
}
