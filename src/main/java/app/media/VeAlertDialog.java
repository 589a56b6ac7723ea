/*
 * A dialog with an optional message, up to two buttons and an optional item list, all inflated
 * from one layout in onCreate. Setters may be called before or after creation. Values are kept in
 * fields and applied by onCreate, and later setter calls update the views directly once created is
 * true or the view reference is set. A button click calls its listener and then cancels the
 * dialog, while an item click calls the item listener and then dismisses it. Showing items hides
 * the button row.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovik.R;

class VeAlertDialog extends Dialog {

    private View contentView;
    private TextView messageView;
    private ListView listView;
    private String message;
    private String title;
    private String negativeText;
    private String positiveText;

    private int negativeTextColor;
    private int positiveTextColor;

    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private CharSequence[] items;

    private DialogInterface.OnClickListener itemClickListener;
    private boolean created = false;

    private final Context context;

    public VeAlertDialog(Context context) {
        // The dialog closes when the user touches outside it.
        super(context, R.style.vemultitrack_dialog);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * An empty or null text hides the button. Otherwise bottomNightColor is looked up as a colour
     * resource id, not used as an ARGB value, so it must name an existing colour resource.
     */
    private void updateNegativeButton(String text, int bottomNightColor) {
        Button negativeButton = findViewById(R.id.btnNegative);
        if (TextUtils.isEmpty(text)) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setText(text);
            negativeButton.setTextColor(context.getResources().getColor(bottomNightColor));
            negativeButton.setVisibility(View.VISIBLE);
        }
    }

    private void updatePositiveButton(String text, int bottomNightColor) {
        Button positiveButton = findViewById(R.id.btnPositive);

        if (TextUtils.isEmpty(text)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setText(text);
            positiveButton.setTextColor(context.getResources().getColor(bottomNightColor));
            positiveButton.setVisibility(View.VISIBLE);
        }
    }

    private void onNegativeClick(View view) {
        handleButtonClick(DialogInterface.BUTTON_NEGATIVE);
    }

    private void onPositiveClick(View view) {
        handleButtonClick(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * position is passed as the which argument, so the listener receives the index into items.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClickListener != null)
            itemClickListener.onClick(VeAlertDialog.this, position);
        dismiss();
    }

    /**
     * Hides the divider between the buttons when either button is gone. It runs only from
     * onCreate, so button changes made after creation leave the divider unchanged.
     */
    private void updateIntervalVisibility() {
        Button ok = findViewById(R.id.btnPositive);
        Button cancel = findViewById(R.id.btnNegative);
        ImageView ivInterval = findViewById(R.id.ivInterval);

        if (ok.getVisibility() == View.GONE) {
            ivInterval.setVisibility(View.GONE);
        } else if (cancel.getVisibility() == View.GONE) {
            ivInterval.setVisibility(View.GONE);
        }
    }

    /**
     * The listener runs before cancel(), and a null listener still cancels. cancel() also fires
     * any cancel listener, unlike the dismiss() used for item clicks. Any other which value is
     * ignored.
     */
    protected void handleButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (positiveListener != null)
                positiveListener.onClick(VeAlertDialog.this, which);
            cancel();
        } else if (which == Dialog.BUTTON_NEGATIVE) {
            if (negativeListener != null)
                negativeListener.onClick(VeAlertDialog.this, which);
            cancel();
        }
    }

    /**
     * Before onCreate only the values are stored, and onCreate calls this method again with them.
     * Afterwards the adapter is set at once and the button row is hidden.
     */
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener onClickListener) {
        this.items = items;
        this.itemClickListener = onClickListener;
        if (listView != null) {
            listView.setAdapter(new ArrayAdapter<CharSequence>(getContext(), R.layout.alert_listview_dialog_item, R.id.tvDialogItem, items));
            listView.setVisibility(View.VISIBLE);

            contentView.findViewById(R.id.llButtons).setVisibility(View.GONE);
        }
    }

    public void setMessage(String message) {
        this.message = message;
        // messageView is null until onCreate, which replays the stored message. An empty message
        // hides the view.
        if (messageView != null) {
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                messageView.setVisibility(View.VISIBLE);
            } else {
                messageView.setVisibility(View.GONE);
            }
        }
    }

    public void setNegativeButton(String negativeButtonTextId, int bottomNightColor, DialogInterface.OnClickListener listener) {
        this.negativeListener = listener;
        this.negativeText = negativeButtonTextId;
        this.negativeTextColor = bottomNightColor;
        // Before creation, findViewById in updateNegativeButton would return null, so the values
        // wait for onCreate to apply them.
        if (created) {
            updateNegativeButton(negativeButtonTextId, bottomNightColor);
        }
    }

    public void setPositiveButton(String positiveButtonTextId, int bottomNightColor, DialogInterface.OnClickListener listener) {
        this.positiveListener = listener;
        this.positiveText = positiveButtonTextId;
        this.positiveTextColor = bottomNightColor;
        if (created) {
            updatePositiveButton(positiveButtonTextId, bottomNightColor);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    protected void onCreate(Bundle bundle) {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.veuisdk_alert_dialog, null);
        setContentView(contentView);
        messageView = contentView.findViewById(R.id.tvMessage);

        Button negativeButton = contentView.findViewById(R.id.btnNegative);
        // The buttons are set up from fields stored by earlier setter calls, and a button with no
        // text set starts hidden.
        updateNegativeButton(negativeText, negativeTextColor);

        negativeButton.setOnClickListener(view -> onNegativeClick(view));

        Button positiveButton = contentView.findViewById(R.id.btnPositive);
        updatePositiveButton(positiveText, positiveTextColor);
        positiveButton.setOnClickListener(view -> onPositiveClick(view));

        setTitle(title);

        setMessage(message);
        // listView is assigned before the stored items are replayed, so setItems takes its
        // non-null branch here.
        listView = contentView.findViewById(R.id.lvItems);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));

        // Stored items are applied only when a click listener was also given.
        if (items != null && itemClickListener != null) {
            setItems(items, itemClickListener);
        }
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // Centres the dialog window, and onWindowAttributesChanged pushes the changed params to
        // the window.
        params.gravity = Gravity.CENTER;
        onWindowAttributesChanged(params);

        updateIntervalVisibility();
        // From here on, setNegativeButton and setPositiveButton update the buttons directly
        // instead of only storing values.
        created = true;
    }

}
