package com.pelvovik.demo.musicvideo.adapter;


public class MusicListAdapter  {
}
