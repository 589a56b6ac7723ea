/*
 * Receives a changed count and a changed text label.
 */
package app.edit.callback;

public interface TextCallback2 {

    void onCountChanged(int count);

    void onTextChanged(String label);
}
