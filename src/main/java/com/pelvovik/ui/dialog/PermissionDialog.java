/*
 * Builder-made, non-cancelable pop-up that asks the user to grant permissions. It is titled with
 * the app name and lists the given PermissionInfo items in a vertical list. The Builder inflates
 * the layout and sets up the list adapter when it is constructed, and setPermissionList hands data
 * to that adapter. create() wraps the view in a transparent, centred dialog whose width depends on
 * isPad. The sure and cancel buttons only report to OnClickItemListener, so closing the dialog is
 * left to the caller.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.PermissionAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.PermissionInfo;
import com.vecore.base.lib.utils.CoreUtils;

import java.util.ArrayList;

/**
 * 权限弹窗
 */
public class PermissionDialog extends Dialog {

    /**
     * Masks the screen-size bucket out of the configuration and treats large and extra-large
     * screens as pads; small and normal screens return false.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private PermissionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {

        private final Context context;
        private final View contentView;
        private OnClickItemListener listener;
        private PermissionAdapter adapter;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_permission, null);
            initView();
        }

        private void initView() {
            TextView tvTitle = contentView.findViewById(R.id.tvTitle);
            // The app name is passed to the title string resource as its format argument.
            tvTitle.setText(context.getString(R.string.vemultitrack_permission_msg, context.getString(R.string.app_name)));
            contentView.findViewById(R.id.btnSure).setOnClickListener(this::onSureClick);
            contentView.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClick);
            // The adapter exists from construction on, so setPermissionList can be called before
            // or after create().
            adapter = new PermissionAdapter(Glide.with(context));
            RecyclerView recyclerView = contentView.findViewById(R.id.rvData);
            recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            // Tells the RecyclerView that its own size does not depend on the adapter content, so
            // item changes do not resize it.
            recyclerView.setHasFixedSize(true);
            recyclerView.setAdapter(adapter);
        }

        private void onSureClick(View view) {
            if (listener != null) {
                listener.onSure();
            }
        }

        private void onCancelClick(View view) {
            if (listener != null) {
                listener.onCancel();
            }
        }

        public PermissionDialog create() {
            PermissionDialog dialog = new PermissionDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // Uses the device's screen-size bucket rather than the SDK UI config: 40% width on
                // a pad and 80% otherwise, for example 432 or 864 pixels on a 1080-pixel screen.
                if (isPad(context)) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.4), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // The back key and outside touches are both disabled, so the dialog stays until the
            // caller dismisses it.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setListener(OnClickItemListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissionList(ArrayList<PermissionInfo> permissions) {
            if (adapter != null) {
                adapter.setPermissions(permissions);
            }
            return this;
        }
    }

    public interface OnClickItemListener {

        void onSure();

        void onCancel();
    }
}
