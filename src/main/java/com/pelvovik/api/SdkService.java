package com.pelvovik.api;

import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * Holds the configurations the editor's screens read: the UI one and the export one. Both exist
 * from the start with their defaults.
 */
public class SdkService {

    private UIConfiguration mUIConfig = new UIConfiguration();
    private ExportConfiguration mExportConfig = new ExportConfiguration();

    /**
     * Replaces the given configurations; a null one keeps the current.
     */
    public void initConfiguration(ExportConfiguration exportConfig, UIConfiguration uiConfig) {
        if (exportConfig != null) {
            mExportConfig = exportConfig;
        }
        if (uiConfig != null) {
            mUIConfig = uiConfig;
        }
    }

    public UIConfiguration getUIConfig() {
        return mUIConfig;
    }

    public ExportConfiguration getExportConfig() {
        return mExportConfig;
    }
}
