/*
 * Holds a volume as an int and a speed as a double; the setters store values unchecked, and an
 * unset field reads as 0 or 0.0.
 */
package app.voice;

/**
 * Voice 的配置，目前有两个设置 ： 音量大小，播放速度
 */
public class VoiceConfig {
    // 音量大小
    private int volume;
    // 播放速度
    private double speed;

    public int getVolume() {
        return volume;
    }

    public double getSpeed() {
        return speed;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }
}
