package com.pelvovik.ui; public class CropMusicView extends android.view.View { public CropMusicView(android.content.Context c){super(c);} }
