/*
 * Response wrapper whose payload is a list of ItemData; getData returns the list as it was set,
 * which may be null.
 */
package app.account;

import com.dalmeren.request.Result;

import java.util.List;

//相应参数
public class ItemListResult extends Result {
    private List<ItemData> data;

    public List<ItemData> getData() {
        return data;
    }

    public void setData(List<ItemData> data) {
        this.data = data;
    }
}
