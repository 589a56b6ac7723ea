/*
 * Serializable playlist: a list of AV entries plus whether to play them in order.
 */
package app.playlist;

import com.dalmeren.subtitles.entity.AV;

import java.io.Serializable;
import java.util.List;

public class AvPlaylist implements Serializable {
    // 播放列表
    public List<AV> avs;
    // 是否按顺序播放
    public boolean playInOrder;
}
