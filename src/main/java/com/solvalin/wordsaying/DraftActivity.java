/*
 * Shows the drafts read from the local store in a list and lets one be deleted. initViews wires
 * the list and its adapter and then loads. deleteDraft removes the draft through the store and
 * then loads again, so the list is rebuilt from the store rather than edited in place. Both go
 * through decorateRx2, which runs execute and then onFinish.
 */
package com.solvalin.wordsaying;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.data.LocalData;
import com.dalmeren.subtitles.entity.DraftAV;
import com.solvalin.wordsaying.adapter.DraftAdapter;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's saved drafts, newest first; each opens its editor again. */
public class DraftActivity extends BaseActivity {
    private RecyclerView draftList;
    private TextView emptyView;
    private DraftAdapter adapter;
    private List<DraftAV> drafts = new ArrayList<>();

    public static void start(Context context) {
        context.startActivity(new Intent(context, DraftActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
    }

    @Override
    protected void initViews() {
        setTitleBar(getString(R.string.my_draft), true);
        draftList = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyTv);
        draftList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DraftAdapter(this);
        draftList.setAdapter(adapter);
        // The first load comes only after the adapter exists, since onFinish hands the result to
        // it.
        refreshDrafts();
    }

    /** Reads the draft list again off the main thread and shows it. */
    public void refreshDrafts() {
        decorateRx2("加载中", new DecorateTask() {
            @Override
            public void execute() {
                // Replaces the field with whatever the store returns; onFinish treats null the
                // same as an empty list.
                drafts = LocalData.get().getDraftList();
            }

            @Override
            public void onFinish() {
                adapter.setData(drafts);
                // After the last draft is deleted, the reload yields no drafts and the empty label
                // becomes visible.
                emptyView.setVisibility(drafts == null || drafts.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** Deletes the draft's files and its entry, then shows the list again. */
    public void deleteDraft(DraftAV av) {
        decorateRx2("删除中", new DecorateTask() {
            @Override
            public void execute() {
                LocalData.get().deleteAVFromDraft(av.getId());
            }

            @Override
            public void onFinish() {
                // The list is reloaded rather than the item being dropped from the adapter, so it
                // matches the store after the delete.
                refreshDrafts();
            }
        });
    }
}
