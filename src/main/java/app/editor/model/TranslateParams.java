/*
 * Request body for a translation: source text plus from and to languages, all null until set. It
 * has the same fields as TranslateData minus the destination, and toString returns Gson JSON,
 * where unset fields are omitted by default.
 */
package app.editor.model;

import com.dalmeren.request.ReqParamBody;
import com.google.gson.Gson;

public class TranslateParams implements ReqParamBody {
    private String fromLang;         //待翻译文本的语言
    private String source; 	         //待翻译的内容
    private String toLang; 	         //要翻译成的语言

    public String getFromLang() {
        return fromLang;
    }

    public String getSource() {
        return source;
    }

    public String getToLang() {
        return toLang;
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

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
