/*
 * Result subclass whose data field holds the TranslateData with the translated text.
 */
package app.editor.model;

import com.dalmeren.request.Result;

public class TranslateResponse extends Result {
    private TranslateData data;

    public TranslateData getData() {
        return data;
    }

    public void setData(TranslateData data) {
        this.data = data;
    }
}
