package setup;

import com.pelvovik.api.SdkService;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.manager.UIConfiguration;

/**
 * Builds the editor service that SdkEntry.initialize takes: its UI and export configurations,
 * with their defaults.
 */
public class SdkConfigBuilder {
    private final UIConfiguration uiConfig = new UIConfiguration();
    private final ExportConfiguration exportConfig = new ExportConfiguration();

    public SdkService build() {
        SdkService service = new SdkService();
        service.initConfiguration(exportConfig, uiConfig);
        return service;
    }
}
