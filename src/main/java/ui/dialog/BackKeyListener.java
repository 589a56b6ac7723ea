/*
 * Consumes every Back key event, both down and up, so a dialog using it cannot be closed with
 * Back. Other keys return false and keep their default handling.
 */
package ui.dialog;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener
{
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            return true;
        }
        return false;
    }
}
