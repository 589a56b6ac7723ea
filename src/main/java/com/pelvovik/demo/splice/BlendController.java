package com.pelvovik.demo.splice;


public class BlendController  {
}
