/*
 * Holds the network and camera configurations for recording. The constructor restores each one
 * from SharedPreferences, where it is kept as a parcel string. It falls back to a builder-made
 * default when preferences or the creator are missing or the stored string does not produce an
 * object. Only the network configuration can be replaced afterwards, and a replacement is written
 * back under the same key it is loaded from. The constructor is package-private, and
 * MelriVanEntry.getInstance creates it.
 */
package melrivan;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.vecore.base.lib.utils.ParcelableUtils;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;

/**
 * 录制相关配置持有类
 */
public final class CameraConfigHolder {

    private NetWorkConfiguration netConfiguration;
    private CameraConfiguration cameraConfiguration;

    CameraConfigHolder() {
        netConfiguration = loadParcelable(CameraSdkContext.getPreferences(), "vecamera_net_configuration_key",
                new NetWorkConfiguration.Builder().get(), NetWorkConfiguration.CREATOR);
        cameraConfiguration = loadParcelable(CameraSdkContext.getPreferences(), "vecamera_camera_configuration_key",
                new CameraConfiguration.Builder().get(), CameraConfiguration.CREATOR);
    }

    /**
     * Returns defaultValue when preferences or creator is null, or when the stored string converts
     * to null; otherwise it returns the restored object.
     */
    public static <T extends Parcelable> T loadParcelable(SharedPreferences preferences, String key,
                                                          T defaultValue, Parcelable.Creator<T> creator) {
        if ((preferences == null) || (creator == null)) {
            return defaultValue;
        }
        T value = ParcelableUtils.toParcelObj(preferences.getString(key, ""), creator);
        if (value == null) {
            return defaultValue;
        }
        return value;
    }

    public CameraConfiguration getCameraConfiguration() {
        return cameraConfiguration;
    }

    public NetWorkConfiguration getNetWorkConfiguration() {
        return netConfiguration;
    }

    /** Takes the lists' addresses and stores them where the next holder reads them. */
    public void setNetWorkConfiguration(NetWorkConfiguration configuration) {
        // The in-memory value is replaced even when no preferences are available, in which case
        // nothing is persisted.
        netConfiguration = configuration;
        SharedPreferences preferences = CameraSdkContext.getPreferences();
        if (preferences != null) {
            // apply() queues the write asynchronously, so the value may not be on disk yet when
            // this returns.
            preferences.edit().putString("vecamera_net_configuration_key", ParcelableUtils.toParcelStr(configuration)).apply();
        }
    }
}
