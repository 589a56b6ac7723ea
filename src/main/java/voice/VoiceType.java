/*
 * Lists the voice effects. Each has a display name, an icon resource, a file-name flag and pitch,
 * rate and tempo values, and one can be looked up by its flag.
 */
package voice;

import com.dalmeren.ui.R;

public enum VoiceType {
    VT_NONE("原声",R.drawable.edit_voice_nor0,"_origin_",1f,1f,0f),
    VT_XIAOWANZI("可爱",R.drawable.edit_voice_nor1,"_keai_",7f,0f,0f),
    VT_DASHU("浑厚",R.drawable.edit_voice_nor2,"_hunhou_",-6f,-20f,35f),
    VT_TIANMEI("甜美",R.drawable.edit_voice_nor3,"_tianmei_",1f,30f,-20f);
    public String name;
    public String typeFlag;
    public int res;
    public float pitchSemi;//变调 半音
    public float tempoChange;//变速 %
    public float rateChange;//采样率 %

    /**
     * After typeFlag the arguments are pitchSemi, rateChange and tempoChange in that order, e.g.
     * VT_DASHU is pitch -6, rate -20, tempo 35.
     */
    VoiceType(String name, int res, String typeFlag,float pitchSemi, float rateChange, float tempoChange) {
        this.name = name;
        this.typeFlag = typeFlag;
        this.res = res;
        this.pitchSemi = pitchSemi;
        this.tempoChange = tempoChange;
        this.rateChange = rateChange;
    }

    public static VoiceType getByTypeName(String type){
        for (VoiceType vt:
                VoiceType.values()) {
            if (vt.typeFlag.equals(type)){
                return vt;
            }
        }
        // An unknown or null flag falls back to VT_NONE.
        return VT_NONE;
    }

    public boolean isOrigin(){
        return "_origin_".equals(typeFlag);
    }

    @Override
    public String toString() {
        return name;
    }
}
