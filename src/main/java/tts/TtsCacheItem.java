/*
 * Holds one synthesized audio file's path together with the sort id, voice short name and locale
 * it was made with, and has no setters; VoiceTtsPanel stores these in its cache.
 */
package tts;

class TtsCacheItem {
    private String path;
    private String sortId;
    private String shortName;
    private String locale;

    /**
     * currentVoice is stored as the locale.
     */
    public TtsCacheItem(String path, String currentSortId, String shortName, String currentVoice) {
        this.path = path;
        this.sortId = currentSortId;
        this.shortName = shortName;
        this.locale = currentVoice;
    }

    public String getLocale() {
        return locale;
    }

    public String getPath() {
        return path;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSortId() {
        return sortId;
    }

    @Override
    public String toString() {
        return "ItemCache{" +
                ", sortId='" + sortId + '\'' +
                ", shortName='" + shortName + '\'' +
                ", locale='" + locale + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
