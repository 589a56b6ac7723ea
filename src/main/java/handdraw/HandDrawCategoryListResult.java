package handdraw;

import com.dalmeren.request.Result;

import java.util.List;

import element.ElementCategory;

/** The server's answer to the hand-draw element categories. */
public class HandDrawCategoryListResult extends Result {

    private List<ElementCategory> data;

    public List<ElementCategory> getData() {
        return data;
    }

    public void setData(List<ElementCategory> data) {
        this.data = data;
    }
}
