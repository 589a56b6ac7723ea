package com.pelvovik.demo.text.helper;


public class Audio2TextHelper  {
}
