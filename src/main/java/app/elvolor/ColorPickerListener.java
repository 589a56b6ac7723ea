/*
 * Callback interface for color picker events (editing, color changes, selection, confirmation,
 * cancel, reset, clear, delete) that also exposes the picker view.
 */
package app.elvolor;

import com.pelvovik.ui.ColorpickerView;

public interface ColorPickerListener {

    void onReset();

    void onDone();

    ColorpickerView getColorPicker();

    void onEditStart();

    void onEditEnd();

    void onSelect();

    void onColorChanged();

    void onDelete2();

    void onCancel();

    void onClear();

    void onConfirm();

    void onPicked();
}
