package com.dalmeren.component;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalmeren.ui.R;

/**
 * Fills the "nothing here" view of a screen: the view with id emptyView in the given root, or else
 * layout_empty_view added to the root (hidden until the list shows it), with its icon, message and an
 * optional button.
 */
public class EmptyView {
    private final View view;
    private final ImageView iconView;
    private final TextView messageView;
    private final TextView buttonView;

    public EmptyView(View root) {
        View found = root.findViewById(R.id.emptyView);
        if (found == null) {
            found = LayoutInflater.from(root.getContext()).inflate(R.layout.layout_empty_view, (ViewGroup) root, false);
            ((ViewGroup) root).addView(found);
        }
        view = found;
        iconView = view.findViewById(R.id.emptyIcon);
        messageView = view.findViewById(R.id.emptyMessage);
        buttonView = view.findViewById(R.id.emptyButton);
    }

    public EmptyView setIcon(int resId) {
        iconView.setImageResource(resId);
        return this;
    }

    public EmptyView setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    public EmptyView setButton(CharSequence text, View.OnClickListener listener) {
        buttonView.setText(text);
        buttonView.setOnClickListener(listener);
        buttonView.setVisibility(View.VISIBLE);
        return this;
    }

    public View getView() {
        return view;
    }
}
