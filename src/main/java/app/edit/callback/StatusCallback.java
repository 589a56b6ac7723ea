/*
 * Reports a change of status type, together with a refresh flag and an enable flag.
 */
package app.edit.callback;

public interface StatusCallback {
    void onStatusChanged(int type, boolean neealRefresh, boolean enable2);
}
