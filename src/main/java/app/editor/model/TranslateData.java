/*
 * Translation payload with the source text, its language, the target language and the result.
 * TranslateResponse carries it as its data, and toString prints it as JSON.
 */
package app.editor.model;

import com.dalmeren.common.BaseObject;
import com.google.gson.Gson;

public class TranslateData extends BaseObject {
    private String destination;	 //翻译结果
    private String fromLang;         //翻译前文本语言
    private String source; 	         //待翻译的内容
    private String toLang; 	         //要翻译成的语言

    public String getDestination() {
        return destination;
    }

    public String getFromLang() {
        return fromLang;
    }

    public String getSource() {
        return source;
    }

    public String getToLang() {
        return toLang;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setFromLang(String fromLang) {
        this.fromLang = fromLang;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setToLang(String toLang) {
        this.toLang = toLang;
    }

    /**
     * Creates a new Gson on each call. With Gson's default settings, null fields are left out of
     * the output.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
