/*
 * Dialog built from the face_fusion_save_dialog layout with two clickable views. Each click
 * dismisses the dialog and then calls onPraise or onVipClick on the listener.
 */
package ui.facefusion;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalmeren.text.view.BaseDialog;
import com.dalmeren.ui.R;

public class FaceFusionSaveDialog extends BaseDialog {

    private SaveDialogListener listener;

    public interface SaveDialogListener{
        void onPraise();
        void onVipClick();
    }

    /**
     * The listener may be null. In that case both clicks do nothing and the dialog stays open.
     */
    public FaceFusionSaveDialog(@NonNull Context context,SaveDialogListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.face_fusion_save_dialog);

        findViewById(R.id.hao_ping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The dialog is dismissed before the callback runs, so the listener acts after
                    // it has been closed.
                    dismiss();
                    listener.onPraise();
                }
            }
        });

        findViewById(R.id.vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    dismiss();
                    listener.onVipClick();
                }
            }
        });
    }
}
