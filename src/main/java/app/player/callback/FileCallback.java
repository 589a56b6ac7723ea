/*
 * Callback reporting whether an operation succeeded, along with the resulting file.
 */
package app.player.callback;

import java.io.File;

public interface FileCallback {

    void onFileResult(boolean isSuccess, File file);

}
