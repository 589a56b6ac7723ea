package com.solvalin.wordsaying.app;

import android.app.Application;

import com.dalmeren.ui.DalmerenUI;
import com.solvalin.wordsaying.R;

import com.dalmeren.common.AppInitializer;

public class DalmerenApplication extends Application {

    @Override
    public void onCreate() {
        // Startup and UI library setup run before the superclass onCreate is called.
        AppInitializer.getInstance().init(this);

        DalmerenUI.init(this);
        DalmerenUI.setOutPath("Wordsaying");
        DalmerenUI.setDefaultLogoResId(R.mipmap.ic_launcher);
        super.onCreate();
    }
}
