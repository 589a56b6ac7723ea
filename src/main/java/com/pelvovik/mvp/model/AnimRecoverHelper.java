package com.pelvovik.mvp.model; public class AnimRecoverHelper { }
