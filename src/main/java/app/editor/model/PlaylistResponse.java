/*
 * Result subclass whose data field holds the ConvertResult payload.
 */
package app.editor.model;

import com.dalmeren.request.Result;

public class PlaylistResponse extends Result {
    private ConvertResult data;

    public ConvertResult getData() {
        return data;
    }

    public void setData(ConvertResult data) {
        this.data = data;
    }
}
