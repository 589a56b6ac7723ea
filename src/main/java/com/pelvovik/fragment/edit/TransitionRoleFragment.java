package com.pelvovik.fragment.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.RoleAdapter;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;

import java.util.ArrayList;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;
import app.edit.callback.TimelineCallback;

/**
 * Panel of the transition menu's global button: lists the roles a transition can be previewed on,
 * the primary media first and then each collage of the host's role list. Picking a role previews
 * the transition around the playhead when the playhead lies within that role.
 */
public class TransitionRoleFragment extends BaseFragment {

    public interface TransitionRoleListener {
        /**
         * @param animationType    the picked role: 0 for the primary media, i + 1 for role i
         * @param currentPauseTime the playhead in ms, or -1 when it lies outside the role
         */
        void onPreview(int animationType, int currentPauseTime);

        EditorView getEditorView();

        TimelineCallback getTimelineCallback();

        void onSure();
    }

    private TransitionRoleListener listener;
    private RoleAdapter adapter;

    public static TransitionRoleFragment newInstance() {
        return new TransitionRoleFragment();
    }

    public void setListener(TransitionRoleListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_role, container, false);
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_role);
        findView(R.id.mask).setVisibility(View.GONE);
        findView(R.id.btn_role).setVisibility(View.GONE);
        findView(R.id.btnSure).setOnClickListener(v -> onBackPressed2());
        RecyclerView rvRole = findView(R.id.rv_role);
        rvRole.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        adapter = new RoleAdapter(Glide.with(this));
        adapter.setOnItemClickListener((IndexedCallback<CoverInfo>) (position, item) -> onRoleSelected(position));
        rvRole.setAdapter(adapter);
        loadRoles();
        return rootView;
    }

    private ArrayList<CollageInfo> getRoles() {
        return listener.getEditorView().getParamHandler().getRoleList();
    }

    private void loadRoles() {
        ArrayList<CoverInfo> covers = new ArrayList<>();
        EditorView host = listener.getEditorView();
        covers.add(new CoverInfo(host.getCurrentScene().getAllMedia().get(0).getMediaPath(),
                getString(R.string.primary_medias)));
        for (CollageInfo role : getRoles()) {
            CoverInfo info = new CoverInfo(role.getThumbPath(), getString(R.string.edit_menu_pip));
            info.setId(role.getId());
            covers.add(info);
        }
        adapter.setItems(covers);
    }

    /** Position 0 is the primary media; position i + 1 is role i of the role list. */
    private void onRoleSelected(int position) {
        int time = listener.getEditorView().getCurrentPosition();
        if (position > 0) {
            CollageInfo role = getRoles().get(position - 1);
            if (time < role.getStart() || time > role.getEnd()) {
                time = -1;
            }
        }
        listener.onPreview(position, time);
    }

    @Override
    public int onBackPressed2() {
        if (listener != null) {
            listener.onSure();
        }
        return -1;
    }
}
