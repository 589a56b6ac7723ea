package tts;

import com.dalrivio.camera.model.CloudMusicItem;

/**
 * Cloud music item carrying one extra string. Its id is stored through setNetworkId.
 */
public class NetworkMediaItem extends CloudMusicItem {
    private String extraData;

    public NetworkMediaItem(String id, String title, String filename) {
        super(title, filename, "", 0L);
        setNetworkId("",id);
    }

    public String getExtraData() {
        return extraData;
    }

    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
