package dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalmeren.component.BottomDialog;
import com.pelvovik.R;

import callback.ActionCallback;

/**
 * A bottom sheet with a title and two import choices; the caller sets their texts. A choice hands
 * its index (0 for the first, 1 for the second) to the callback and closes the sheet.
 */
public class ImportTypeDialog extends BottomDialog {
    private final TextView titleView;
    private final TextView firstOptionView;
    private final TextView secondOptionView;

    public ImportTypeDialog(Context context, ActionCallback<Integer> callback) {
        super(context, R.style.dialog);
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_import_type, null);
        setContentView(content);
        titleView = content.findViewById(R.id.import_type_title);
        firstOptionView = content.findViewById(R.id.import_type_first);
        secondOptionView = content.findViewById(R.id.import_type_second);
        firstOptionView.setOnClickListener(v -> choose(callback, 0));
        secondOptionView.setOnClickListener(v -> choose(callback, 1));
        content.findViewById(R.id.import_type_cancel).setOnClickListener(v -> dismiss());
    }

    private void choose(ActionCallback<Integer> callback, int index) {
        dismiss();
        callback.call(index);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getFirstOptionView() {
        return firstOptionView;
    }

    public TextView getSecondOptionView() {
        return secondOptionView;
    }
}
