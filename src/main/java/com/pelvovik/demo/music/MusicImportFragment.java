/*
 * Import tab with a URL field and a button; the click only checks the field and shows a toast, and
 * the inherited list is never set up.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pelvovik.R;

public class MusicImportFragment extends MusicBaseFragment {
    private EditText urlInput;

    public static MusicImportFragment newInstance() {
        return new MusicImportFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_music_import;
    }

    @Override
    public void initView(View hostView) {
        urlInput = (EditText) findViewById(R.id.editUri);
        findViewById(R.id.btnDownload).setOnClickListener(this::onImportClick);
    }

    private void onImportClick(View view) {
        // An empty field shows a prompt toast; any text shows a different toast and starts
        // nothing.
        if (TextUtils.isEmpty(urlInput.getText().toString())) {
            Toast.makeText(getContext(), "请输入音乐地址", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getContext(), "未实现下载", Toast.LENGTH_LONG).show();
        }
    }
}
