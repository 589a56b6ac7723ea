package com.pelvovik.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The root of the editor's activities (AppCompat, with the support fragment manager).
 */
public abstract class AbsActivity extends AppCompatActivity {

    /** The log tag; a screen may name itself otherwise. */
    protected String TAG = getClass().getSimpleName();
}
