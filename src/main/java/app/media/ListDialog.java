/*
 * Shows an array of strings as a tappable list in a dialog, with an optional title and a cancel
 * button. The constructors only store the title, items, listener and mode. onCreate turns them
 * into views and sizes the window when the dialog is first shown. Tapping an item cancels the
 * dialog and then passes the tapped position to the item listener. The cancel button cancels the
 * dialog and then runs the cancel callback if one is set. Select mode switches the style, hides
 * the cancel button, pads the title and centers the window vertically instead of anchoring it to
 * the bottom.
 */
package app.media;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvovik.R;
import com.vecore.base.lib.utils.CoreUtils;

class ListDialog extends Dialog {

    private final CharSequence[] items;
    private final DialogInterface.OnClickListener itemClickListener;
    /**
     * Not assigned by any shown code, so onCancelClick checks it for null before calling it.
     */
    private DialogUtils.CancelCallback cancelListener;

    private final String title;

    private final boolean selectMode;

    public ListDialog(Context context, String title, CharSequence[] adapter, DialogInterface.OnClickListener itemClickListener) {
        this(context, title, adapter, itemClickListener, false);
    }

    /**
     * The dialog is cancelled before the listener runs, so the listener always sees a closed
     * dialog and can open another one.
     */
    private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        cancel();
        itemClickListener.onClick(this, position);
    }

    private void onCancelClick(View v) {
        cancel();
        if (null != this.cancelListener) {
            this.cancelListener.cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View contentView = layoutInflater.inflate(R.layout.alert_listview_dialog, null);

        // The oversized minimum width makes the content stretch to the window's full width, which
        // onCreate later sets to 90% of the screen.
        contentView.setMinimumWidth(10000);
        TextView tvTitle = (TextView) TimeUtils.findView(contentView, R.id.tvTitle);

        // When the title is null or empty, the title view keeps whatever visibility the layout
        // gives it.
        if (!TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        }

        ListView listView = (ListView) TimeUtils.findView(contentView, R.id.lvContent);

        listView.setAdapter(new ArrayAdapter<>(getContext(), R.layout.alert_listview_dialog_item, items));

        // With no listener, no item handler is installed, so taps neither close the dialog nor
        // report anything.
        if (null != itemClickListener) {
            listView.setOnItemClickListener(this::onItemClick);
        }

        listView.setFooterDividersEnabled(false);

        final LinearLayout.LayoutParams layoutParams
                = (LinearLayout.LayoutParams) listView.getLayoutParams();

        int devider = com.vecore.base.lib.utils.CoreUtils.dip2px(getContext(), 1);

        // This sizes the list to fit every row so it never scrolls. Each row counts as the item
        // height plus a 1dp divider, and one divider is taken off because the last row has none
        // below it. For example, 3 rows at 48px with a 3px divider give 3*(3+48)-3 = 150px.
        // getCount matches items.length because no header or footer is added.
        layoutParams.height = listView.getCount() * (devider+getContext().getResources().getDimensionPixelSize(R.dimen.alert_listview_dialog_item_height))-devider;

        Button btnCancel = (Button) TimeUtils.findView(contentView, R.id.btnAlertCancel);
        // The cancel button stays in the layout but is gone in select mode; only the item tap or
        // an outside touch closes the dialog then.
        if(this.selectMode){
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(this::onCancelClick);

        if(this.selectMode) {
            TimeUtils.findView(contentView, R.id.tvTitle).setPadding(10,10,10,10);
        }
        setContentView(contentView);

        Window dialogWindow = this.getWindow();
        DisplayMetrics dm = CoreUtils.getMetrics();
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // For example, a 1080px-wide screen gives a 972px-wide dialog.
        p.width = (int) (dm.widthPixels * 0.9); // 宽度为屏幕宽度的90%
        p.gravity = Gravity.CENTER_VERTICAL;

        // This assignment decides the final gravity: vertically centered in select mode, at the
        // screen bottom otherwise.
        p.gravity = this.selectMode ? Gravity.CENTER_VERTICAL : Gravity.BOTTOM;
        dialogWindow.setAttributes(p);
    }

    public ListDialog(Context context, String title, CharSequence[] adapter, DialogInterface.OnClickListener itemClickListener, boolean selectMode) {
        // The style depends on the mode and is fixed at construction. A touch outside the window
        // cancels the dialog without calling the cancel callback.
        super(context, selectMode ? R.style.vemultitrack_selectDialog : R.style.vemultitrack_listviewDialog);
        this.setCanceledOnTouchOutside(true);
        this.itemClickListener = itemClickListener;
        this.items = adapter;
        this.title = title;
        this.selectMode = selectMode;
    }
}
