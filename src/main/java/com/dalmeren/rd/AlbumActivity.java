/*
 * Bridges a caller and the system pick screen: onCreate starts the picker once, and
 * onActivityResult resolves the chosen Uri to a file path, packs the path list into the result
 * Intent and always finishes, so the activity lives only for one pick.
 */
package com.dalmeren.rd;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.util.ArrayList;

public class AlbumActivity extends Activity {
    private final int pickRequestCode = 1;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A different request code or a cancelled pick skips setResult, so the caller gets the
        // default cancelled result.
        if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
            //用户选择了图片或视频
            if (data != null) {
                ArrayList<String> paths = new ArrayList<>();
                Uri uri = data.getData();
                // A file Uri already carries the path; other schemes are looked up through the
                // DATA column.
                if ("file".equals(uri.getScheme())) {
                    paths.add(uri.getPath());
                } else {
                    String[] filePathColumns = {MediaStore.Images.Media.DATA};
                    ContentResolver resolver = getContentResolver();
                    Cursor c = resolver.query(uri, filePathColumns, null, null, null);
                    if (c != null) {
                        try {
                            // Only the first row is read, so the list holds at most one path.
                            if (c.moveToFirst()) {
                                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                                paths.add(c.getString(columnIndex));
                            }
                        } finally {
                            c.close();
                        }
                    }
                }
                // Handed back under the key album results are read by (see FunctionHandler).
                Intent intent = new Intent();
                intent.putStringArrayListExtra("album_result", paths);
                setResult(RESULT_OK, intent);
            }
        }
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the picker is already open, so launching it again would stack a second
        // one.
        if (savedInstanceState == null) {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, getIntent().getData());
            startActivityForResult(pickIntent, pickRequestCode);
        }
    }
}
