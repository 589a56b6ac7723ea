/*
 * A single public on/off flag that starts disabled.
 */
package app.playlist;

public class ToggleState {
    // 是否开启
    public boolean enabled = false;
}
