package setup;

import com.dalmeren.rd.ConfigData;
import com.pelvovik.api.SdkService;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * Builds the editor service that SdkEntry.initialize takes: its UI and export configurations,
 * with their defaults. The resource lists (the types, the AE templates and each panel's list) come
 * from the engine's resource list address that ConfigData holds.
 */
public class SdkConfigBuilder {
    private final UIConfiguration uiConfig = new UIConfiguration();
    private final ExportConfiguration exportConfig = new ExportConfiguration();

    public SdkService build() {
        String apiUrl = new ConfigData().apiUrl;
        uiConfig.mResTypeUrl = apiUrl;
        uiConfig.mAEUrl = apiUrl;
        uiConfig.mEffectUrl = apiUrl;
        uiConfig.filterUrl = apiUrl;
        uiConfig.fontUrl = apiUrl;
        uiConfig.subUrl = apiUrl;
        uiConfig.stickerUrl = apiUrl;
        uiConfig.soundTypeUrl = apiUrl;
        uiConfig.soundUrl = apiUrl;
        uiConfig.transitionUrl = apiUrl;
        uiConfig.backgroundUrl = apiUrl;
        SdkService service = new SdkService();
        service.initConfiguration(exportConfig, uiConfig);
        return service;
    }
}
