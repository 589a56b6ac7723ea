package aeffect;

import com.dalmeren.request.Result;

/** The server's answer to the AE template list: one page of templates. */
public class AeffectListResult extends Result {

    private EffectPage data;

    public EffectPage getData() {
        return data;
    }

    public void setData(EffectPage data) {
        this.data = data;
    }
}
