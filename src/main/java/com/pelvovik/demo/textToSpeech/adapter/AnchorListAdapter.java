package com.pelvovik.demo.textToSpeech.adapter;


public class AnchorListAdapter  {
}
