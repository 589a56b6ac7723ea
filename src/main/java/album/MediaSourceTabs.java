/*
 * Switches an activity between an album panel and a record panel. The constructor looks up the tab
 * group, two radio buttons and two container views in the activity's layout. The buttons' click
 * listeners then toggle which container is visible. Showing the record panel also asks the holder
 * to attach the recorder fragment, and showing the album panel asks it to remove that fragment.
 */
package album;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.IdRes;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;

/**
 * 相册和录制切换的View，增加相册和录制切换的View显示
 * 管理 “相册 / 录制” Tab 切换和对应的 View
 */
public class MediaSourceTabs {
    private FragmentActivity activity;

    private ViewGroup typeGroup;

    private RadioButton albumButton;
    private RadioButton recordButton;

    private ViewGroup albumRoot;
    private ViewGroup recordRoot;

    private RecorderFragmentHolder recorderHolder;

    public MediaSourceTabs(FragmentActivity activity, boolean addRecorder, boolean jumpToRecorder) {
        this.activity = activity;
        this.recorderHolder = new RecorderFragmentHolder(activity);
        setupViews(addRecorder);
        // Jumping straight to recording applies only when the tabs were added. Checking the button
        // does not fire its click listener, so showRecord is called directly.
        if (addRecorder && jumpToRecorder) {
            recordButton.setChecked(true);
            showRecord();
        }
    }

    private void setupViews(boolean addRecorder) {
        typeGroup = findViewById(R.id.rg_type);
        typeGroup.setVisibility(addRecorder ? View.VISIBLE : View.GONE);
        albumButton = findViewById(R.id.rbAlbum);
        recordButton = findViewById(R.id.rbRecord);

        albumRoot = findViewById(R.id.albumRoot);
        recordRoot = findViewById(R.id.recordRoot);

        // Without the recorder, the tab group is hidden and no listeners are set, so the album
        // panel stays as laid out.
        if (addRecorder) {
            albumButton.setOnClickListener(this::showAlbum);
            recordButton.setOnClickListener(this::onRecordClicked);
        }
    }

    private void showAlbum(View view) {
        albumRoot.setVisibility(View.VISIBLE);
        recorderHolder.hideRecorder();
        recordRoot.setVisibility(View.GONE);
    }

    private void onRecordClicked(View view) {
        showRecord();
    }

    private void showRecord() {
        albumRoot.setVisibility(View.GONE);
        recordRoot.setVisibility(View.VISIBLE);
        recorderHolder.showRecorder();
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        return activity.findViewById(id);
    }

    /**
     * Delegates to the holder, which returns 0 when no recorder fragment is attached.
     */
    public int getRecordSelection() {
        return recorderHolder.getRecordSelection();
    }
}
