package tts;

import com.dalrivio.camera.model.CloudMusicItem;

/**
 * Cloud music item carrying one extra string. Its server id is its resource id.
 */
public class NetworkMediaItem extends CloudMusicItem {
    private final String networkId;
    private String extraData;

    public NetworkMediaItem(String id, String title, String filename) {
        super(title, filename, "", "", 0L);
        networkId = id;
    }

    /** The id the server gave it. */
    @Override
    public String getResourceId() {
        return networkId;
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
