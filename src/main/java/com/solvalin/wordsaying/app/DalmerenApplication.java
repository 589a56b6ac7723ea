/*
 * Application startup hook that initializes the shared media and UI libraries, setting the output
 * folder name and default logo before the base onCreate runs.
 */
package com.solvalin.wordsaying.app;

import android.app.Application;

import com.dalmeren.ui.DalmerenUI;
import com.solvalin.wordsaying.R;

import app.media.AppInitializer;

public class DalmerenApplication extends Application {

    @Override
    public void onCreate() {
        AppInitializer.init(this);

        DalmerenUI.init(this);
        DalmerenUI.setOutPath("Wordsaying");
        DalmerenUI.setDefaultLogoResId(R.mipmap.ic_launcher);
        super.onCreate();
    }
}
