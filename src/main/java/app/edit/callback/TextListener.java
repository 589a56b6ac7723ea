/*
 * Receives a submitted text string.
 */
package app.edit.callback;

public interface TextListener {
    void onTextSubmitted(String text);
}
