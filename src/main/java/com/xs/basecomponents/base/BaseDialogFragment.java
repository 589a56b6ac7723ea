/*
 * Gives dialogs their content view by inflating the subclass's layout in onCreateView; subclasses
 * supply only getLayoutId.
 */
package com.xs.basecomponents.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

/** A dialog whose content is its layout (getLayoutId). */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment adds the returned view to the container
        // itself. Attaching it here as well would give the view a parent twice and fail.
        return inflater.inflate(getLayoutId(), container, false);
    }
}
