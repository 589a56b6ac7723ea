/*
 * Shows a centered picker of RecordAudioInfo entries and returns the path of the one the user
 * confirms. showDialog copies the caller's list into the dialog's own files list, marks the dialog
 * non-cancelable and shows it. onCreate then hands that list to a MoveFileAdapter inside a
 * vertical RecyclerView. The confirm button reads the adapter's selected index and passes the
 * matching path to MoveFileListener, while cancel just closes.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.adapter.MoveFileAdapter;
import com.pelvovik.demo.recorder.bean.RecordAudioInfo;

import java.util.ArrayList;

import app.edit.callback.IndexedCallback;

public class MoveFileDialog extends Dialog {
    private MoveFileListener listener;
    private RecyclerView recyclerView;
    private MoveFileAdapter adapter;
    private ArrayList<RecordAudioInfo> files = new ArrayList<>();

    private Activity activity;

    public MoveFileDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    public static void showDialog(Activity activity, ArrayList<RecordAudioInfo> files, MoveFileListener listener) {
        MoveFileDialog dialog = new MoveFileDialog(activity);
        dialog.listener = listener;
        dialog.setCancelable(false);
        // addAll copies the element references into a separate list. Later adds or removals on the
        // caller's list do not change what the picker holds.
        dialog.files.addAll(files);

        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_move_file);

        // 设置标题
        ((TextView) findViewById(R.id.tv_title)).setText("移动到");

        // 初始化RecyclerView并设置适配器
        recyclerView = findViewById(R.id.rc_file);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MoveFileAdapter();
        // The adapter receives the same list object that onSureClick indexes into. That shared
        // list is what lets a selected position map back to a RecordAudioInfo entry.
        adapter.setData(files);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new IndexedCallback() {
            @Override
            public void onItemUpdated(int i, Object o) {

            }
        });
        // 设置按钮点击事件
        findViewById(R.id.tv_sure).setOnClickListener(this::onSureClick);
        findViewById(R.id.tv_cancel).setOnClickListener(this::onCancelClick);

        // 调整窗口样式（居中显示）
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void onSureClick(View view) {
        // 获取当前选中项的文件路径
      int i= adapter.getSelectedIndex();
      // A negative index means no row is selected, so the dialog closes without calling the
      // listener. For a selected index of 2, the path from files.get(2) is sent to onFileSelected
      // before the dialog is dismissed.
      if (i>=0) {
          String selectedFileName = files.get(i).getPath();
          listener.onFileSelected(selectedFileName);
      }
      dismiss();
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    public interface MoveFileListener {
        /**
         * 用户确认移动到的文件回调
         * @param filePath 选中的文件路径
         */
        void onFileSelected(String filePath);
    }
}
