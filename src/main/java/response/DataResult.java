/*
 * Result subtype adding a CommentInfo payload through getData and setData.
 */
package response;

import com.dalmeren.request.Result;

public class DataResult extends Result {

    private CommentInfo data;

    public CommentInfo getData() {
        return data;
    }

    public void setData(CommentInfo data) {
        this.data = data;
    }
}
