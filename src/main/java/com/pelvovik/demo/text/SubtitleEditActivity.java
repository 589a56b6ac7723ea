package com.pelvovik.demo.text;


public class SubtitleEditActivity extends com.pelvovik.activity.BaseActivity {
}
