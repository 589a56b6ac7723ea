package im;

import com.dalrivio.publik.model.bean.TypeBean;
import java.util.List;

/** Callback interface; the methods that its listeners implement. */
public interface TypeListCallback<TypeBean> {
    void onSuccess(List<TypeBean> data);

    void onFailed();
}
