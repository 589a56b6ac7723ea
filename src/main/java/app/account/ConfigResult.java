/*
 * Response wrapper that adds a ConfigData payload to the inherited Result fields, read back
 * through getData.
 */
package app.account;

import com.dalmeren.request.Result;

//相应参数
public class ConfigResult extends Result {
    private ConfigData data;

    public ConfigData getData() {
        return data;
    }

    public void setData(ConfigData data) {
        this.data = data;
    }
}
