package com.pelvovik.api;

import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.TrimConfiguration;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * Holds the configurations the editor's screens read: the UI one and the export one. Both exist
 * from the start with their defaults.
 */
public class SdkService {

    private UIConfiguration mUIConfig = new UIConfiguration();
    private ExportConfiguration mExportConfig = new ExportConfiguration();
    private final TrimConfiguration mTrimConfig = new TrimConfiguration();
    private CompressConfiguration mCompressConfig;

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

    public TrimConfiguration getTrimConfig() {
        return mTrimConfig;
    }

    /** The compression that SdkEntry.onCompressVideo does next. */
    public void initCompressConfiguration(CompressConfiguration config) {
        mCompressConfig = config;
    }

    public CompressConfiguration getCompressConfig() {
        return mCompressConfig;
    }
}
