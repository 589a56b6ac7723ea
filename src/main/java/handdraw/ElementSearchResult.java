package handdraw;

import com.dalmeren.request.Result;

import java.util.List;

import element.Element;

/** The server's answer to a hand-draw element search. */
public class ElementSearchResult extends Result {

    private List<Element> data;

    public List<Element> getData() {
        return data;
    }

    public void setData(List<Element> data) {
        this.data = data;
    }
}
