package handdraw;

import com.dalmeren.request.Result;

import element.ElementListData;

/** The server's answer to a page of hand-draw elements of a category. */
public class HandDrawImageListResult extends Result {

    private ElementListData data;

    public ElementListData getData() {
        return data;
    }

    public void setData(ElementListData data) {
        this.data = data;
    }
}
