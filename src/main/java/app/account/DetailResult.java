/*
 * Response wrapper that carries a DetailData payload alongside the Result fields it inherits.
 */
package app.account;

import com.dalmeren.request.Result;

//相应参数
public class DetailResult extends Result {
    private DetailData data;

    public DetailData getData() {
        return data;
    }

    public void setData(DetailData data) {
        this.data = data;
    }
}
