package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

/**
 * A bottom sheet of two import choices under a title, set by the caller before show. A choice
 * closes the sheet and reports its index (0 the first, 1 the second).
 */
public class ImportTypeDialog extends Dialog {

    public interface OnTypeSelectedListener {
        void onTypeSelected(int index);
    }

    private final TextView titleView;
    private final TextView firstOptionView;
    private final TextView secondOptionView;

    public ImportTypeDialog(@NonNull Activity activity, OnTypeSelectedListener listener) {
        super(activity);
        View root = View.inflate(activity, R.layout.dialog_import_type, null);
        setContentView(root);
        titleView = root.findViewById(R.id.tv_import_title);
        firstOptionView = root.findViewById(R.id.tv_import_first);
        secondOptionView = root.findViewById(R.id.tv_import_second);
        firstOptionView.setOnClickListener(v -> select(listener, 0));
        secondOptionView.setOnClickListener(v -> select(listener, 1));
        root.findViewById(R.id.tv_import_cancel).setOnClickListener(v -> dismiss());
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    private void select(OnTypeSelectedListener listener, int index) {
        dismiss();
        if (listener != null) {
            listener.onTypeSelected(index);
        }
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
