package musicdata;

import com.dalmeren.request.Result;

/** The server's answer to a page of the recommended music list. */
public class MusicListResult extends Result {

    private MusicPage data;

    public MusicPage getData() {
        return data;
    }

    public void setData(MusicPage data) {
        this.data = data;
    }
}
