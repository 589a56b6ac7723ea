package com.pelvovik.fragment.subtitle.tts;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.tts.TTSItem;

/**
 * One text-to-speech voice of the voice lists: its display name, the engine's short name
 * (e.g. "zh-CN-XiaoxiaoNeural") and locale. The "none" entry has no short name and shows an icon
 * resource instead of a name.
 */
public class ItemVoice implements Parcelable {

    private String id;
    private String name;
    private String shortName;
    private String locale;
    private String details;
    private String iconUrl;
    private String cover;
    private String speaker;
    private String speakerId;
    private String style;
    /** Drawable shown in place of the name; -1 when the voice shows its name. */
    private int icon = -1;

    public ItemVoice() {
    }

    public ItemVoice(String name, String shortName, String locale) {
        this.name = name;
        this.shortName = shortName;
        this.locale = locale;
    }

    protected ItemVoice(Parcel in) {
        id = in.readString();
        name = in.readString();
        shortName = in.readString();
        locale = in.readString();
        details = in.readString();
        iconUrl = in.readString();
        cover = in.readString();
        speaker = in.readString();
        speakerId = in.readString();
        style = in.readString();
        icon = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(shortName);
        dest.writeString(locale);
        dest.writeString(details);
        dest.writeString(iconUrl);
        dest.writeString(cover);
        dest.writeString(speaker);
        dest.writeString(speakerId);
        dest.writeString(style);
        dest.writeInt(icon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ItemVoice> CREATOR = new Creator<ItemVoice>() {
        @Override
        public ItemVoice createFromParcel(Parcel in) {
            return new ItemVoice(in);
        }

        @Override
        public ItemVoice[] newArray(int size) {
            return new ItemVoice[size];
        }
    };

    /** The voice as the synthesiser takes it: short name and locale, default speed and pitch. */
    public TTSItem getVoice() {
        TTSItem item = new TTSItem();
        item.setTTS(id, shortName, locale);
        return item;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getLocale() {
        return locale;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /** The speaker the synthesiser is asked for; the short name when none was set. */
    public String getSpeaker() {
        return speaker != null ? speaker : shortName;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    /** The speaker id the synthesiser is asked for; the short name when none was set. */
    public String getSpeakerId() {
        return speakerId != null ? speakerId : shortName;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
