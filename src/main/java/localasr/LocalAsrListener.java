package localasr;

import com.pelvovik.model.CustomException;
import com.pelvovik.whisper.ResultText;
import java.util.ArrayList;

/** Callback interface; the methods that its listeners implement. */
public interface LocalAsrListener {
    void onFail(CustomException e);

    void onSuccess(ArrayList<ResultText> resultTextArrayList);
}
