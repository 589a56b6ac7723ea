/*
 * Describes one selectable voice: its id, description, icon, category, gender code and emotion,
 * plus VIP, selected and long-text flags. The constructors set the descriptive fields only,
 * leaving the three flags false until their setters run. Two items count as the same voice through
 * equal, which matches on id and emotion together.
 */
package app.voice;

import android.text.TextUtils;

import java.io.Serializable;

public class VoiceItem implements Serializable{

    /**
     * Codes for the gender field; no constructor or setter checks that a value is one of these
     * three.
     */
    public static final int GENDER_FEMALE = 0;

    public static final int GENDER_MALE = 1;

    public static final int GENDER_CHILD = 2;

    private String desc;

    private String emo;

    /**
     * voiceType属性， 是voice的标识，例如 "aiqi"。
     */
    private String voiceType;

    private int gender; // 0 ： 女声， 1 ：男声，2 ：童声

    /**
     * 图标的资源id
     */
    private int imgResId;

    private String category;

    private boolean isVip; // 是否是VIP

    private boolean isChoose; // 是否被选中了

    private boolean isLongTextVoice;// 是否是长文本语音

    public VoiceItem(){
    }

    /**
     *
     * @param desc 音色的描述
     * @param voiceType 音色的类型
     * @param imgResId 音色的图片
     * @param category 音色的分类
     * @param gender 性别
     */
    public VoiceItem(String desc, String voiceType, int imgResId, String category, int gender) {
        // Passes an empty emotion, not null. TextUtils.equals treats null and "" as different, so
        // an item built here is not equal to one built with the no-arg constructor and the same
        // id, whose emo stays null.
        this(desc, voiceType, imgResId, category, gender, "");
    }

    /**
     *
     * @param desc 音色的描述
     * @param voiceType 音色的类型
     * @param imgResId 音色的图片
     * @param category 音色的分类
     * @param gender 性别
     * @param emo 情绪
     */
    public VoiceItem(String desc, String voiceType, int imgResId, String category, int gender, String emo) {
        this();
        this.desc = desc;
        this.voiceType = voiceType;
        this.imgResId = imgResId;
        this.category = category;
        this.gender = gender;
        this.emo = emo;
    }


    /**
     * Separate from Object.equals, which this class does not override, so collections such as
     * List.contains or HashSet still compare by identity. Example: two items with id aiqi and emo
     * "" match, while aiqi with emo "" against aiqi with emo "happy" does not.
     */
    public boolean equal(VoiceItem item) {
        if (item == null) {
            return  false;
        }
        if (this == item) {
            return true;
        }
        return TextUtils.equals(this.getVoiceType(), item.getVoiceType()) && TextUtils.equals(this.getEmo(), item.getEmo());
    }

    public String getCategory() {
        return category;
    }

    public String getDesc() {
        return desc;
    }

    public String getEmo() {
        return emo;
    }

    public int getGender() {
        return gender;
    }

    public int getImgResId() {
        return imgResId;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public boolean isChoose() {
        return isChoose;
    }

    public boolean isLongTextVoice() {
        return isLongTextVoice;
    }

    public boolean isVip() {
        return isVip;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setChoose(boolean choose) {
        isChoose = choose;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setEmo(String emo) {
        this.emo = emo;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setImgResId(int imgResId) {
        this.imgResId = imgResId;
    }

    public void setLongTextVoice(boolean longTextVoice) {
        isLongTextVoice = longTextVoice;
    }

    public void setVip(boolean vip) {
        isVip = vip;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }
}
