/*
 * Lets the user bind an effect either to the primary media of the scene at the playhead or to one
 * of the picture-in-picture clips that span the playhead. Each time the fragment is created or
 * shown again, loadCovers builds a cover list on a background thread: entry 0 is the primary
 * media, and each spanning PIP follows. Back on the UI thread, updateRoleState fills the adapter,
 * masks the list when the effect does not cover the playhead, and highlights the current binding.
 * Picking or removing a role rewrites the effect's scene, range and PIP media, then moves it in
 * both the param handler's PIP list and the editor. The host comes from onAttach, and
 * setEffectInfo must be called first, otherwise every handler returns without acting.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.utils.cache.CacheManager2;
import com.vecore.base.http.MD5;
import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.vecore.models.MediaObject;

import java.util.ArrayList;

import app.edit.callback.EditorView;
import app.edit.callback.IndexedCallback;
import app.edit.callback.PositionListener;

import app.media.BitmapSaver;
import app.media.PathUtils2;
import app.media.TimeUtils;
import app.media.TimelineConstants;

public class RoleFragment extends BaseFragment implements PositionListener {

    /**
     * Editor activity, cast from the attaching context; it supplies the playhead, the current
     * scene, the param handler and the video editor.
     */
    private EditorView host;
    private RoleAdapter adapter;
    private View maskView;
    /**
     * Effect whose target is being edited; while null, the mask stays visible and clicks are
     * ignored.
     */
    private ExtEffectInfo effectInfo;

    /**
     * data is the full collage list and roleData the covers built in loadCovers. The playhead is
     * read in ms and converted with ms2s, so it can be compared with the effect's start and end
     * times.
     */
    private void updateRoleState(ArrayList<CollageInfo> data, ArrayList<CoverInfo> roleData) {
        final int position = host.getCurrentPosition();
        adapter.setItems(roleData);
        if (effectInfo == null) {
            maskView.setVisibility(View.VISIBLE);
        } else {
            // Both bounds are inclusive; the list is unmasked only while the playhead lies inside
            // the effect.
            if (effectInfo.getStartTime() <= TimeUtils.ms2s(position)
                    && effectInfo.getEndTime() >= TimeUtils.ms2s(position)) {
                maskView.setVisibility(View.GONE);
            } else {
                maskView.setVisibility(View.VISIBLE);
            }

            // Range 0 means the effect targets a PIP or nothing; any other range highlights entry
            // 0, the primary media cover.
            if (effectInfo.getApplyRange() == 0) {
                MediaObject object = effectInfo.getPIPMediaobject();
                if (object != null && data != null && data.size() > 0) {
                    for (int i = 0; i < data.size(); i++) {
                        CollageInfo collageInfo = data.get(i);
                        // A tag's PIP id takes precedence; an untagged effect is matched by media
                        // object id instead.
                        EffectsTag tag = (EffectsTag) effectInfo.getTag();
                        if (tag == null) {
                            if (object.getId() == collageInfo.getMediaObject().getId()) {
                                // Covers hold only the PIPs at the playhead, so the matching cover
                                // is looked up by its PIP id.
                                adapter.setCurrentPosition(indexOfCover(roleData, collageInfo.getId()));
                                break;
                            }
                        } else {
                            if (tag.getPipId() == collageInfo.getId()) {
                                adapter.setCurrentPosition(indexOfCover(roleData, collageInfo.getId()));
                                break;
                            }
                        }
                    }
                }
            } else {
                adapter.setCurrentPosition(0);
            }
        }
    }

    /**
     * The search starts at 1 because entry 0 is the primary media cover. It returns -1 when no
     * spanning PIP has the id, which is the same value onRemoveRole uses to clear the highlight.
     */
    private int indexOfCover(ArrayList<CoverInfo> roleData, long id) {
        for (int j = 1; j < roleData.size(); j++) {
            if (roleData.get(j).getId() == id) {
                return j;
            }
        }
        return -1;
    }

    /**
     * Prefers an existing thumbnail file. Otherwise it scans the bitmap cache at sampled times,
     * saves the first hit as that file, and falls back to the media path itself when nothing is
     * cached.
     */
    private String getCoverPath(MediaObject object, boolean frame) {
        String path = PathUtils2.getThumbPath(object.getMediaPath());
        if (PathUtils2.isFileExists(path)) {
            return path;
        }
        Bitmap bitmap = null;
        int start = 100;
        int frameTime = 1000;
        // For PIPs, the step is one timeline thumbnail's duration and sampling starts at its
        // middle. For example, 100 px thumbs at 50 px/s give a 2000 ms step starting at 1000 ms.
        // The float division keeps fractional ratios.
        if (frame) {
            frameTime = (int) (TimeUtils.s2ms(1.0F) * ((float) TimelineConstants.THUMB_WIDTH
                    / TimelineConstants.PIXELS_PER_SECOND));
            start = frameTime / 2;
        }
        // The end is the duration ignoring speed, and sampling stops before it; a clip shorter
        // than start skips the loop and falls back to the media path.
        int end = TimeUtils.s2ms(object.getDurationNoneSpeed());
        // Reuse the first cached thumbnail as the cover
        for (int time = start; time < end; time += frameTime) {
            // A hit needs a bitmap cached under exactly this media-path-plus-milliseconds key.
            String key = MD5.getMD5(object.getMediaPath() + time);
            bitmap = CacheManager2.getInstance().getBitmap(key);
            if (bitmap != null) {
                break;
            }
        }
        if (bitmap != null) {
            // Writing the file lets later calls return early through the isFileExists check.
            BitmapSaver.saveBitmap(bitmap, path, true);
            return path;
        }
        return object.getMediaPath();
    }

    private void initViews() {
        RecyclerView rvRole = (RecyclerView) findView(R.id.rv_role);
        maskView = findView(R.id.mask);
        rvRole.setLayoutManager(new WrapContentLinearLayoutManager(requireContext(),
                LinearLayoutManager.HORIZONTAL, false));
        adapter = new RoleAdapter(Glide.with(this));
        adapter.setOnItemClickListener((IndexedCallback<CoverInfo>) (position, item) -> RoleFragment.this.onRoleSelected(position, item));
        rvRole.setAdapter(adapter);
        findView(R.id.btn_role).setOnClickListener(this::onRemoveRole);
        // Covers load once here; onHiddenChanged reloads them when the fragment is shown again.
        loadCovers();
    }

    private void onRoleSelected(int position, CoverInfo item) {
        if (effectInfo == null || item == null) {
            return;
        }

        // Cleared first, so a stale PIP is not kept when the primary media is chosen or the id
        // matches no collage.
        effectInfo.setPIPMediaobject(null);
        // Entry 0 is the primary media of the scene at the playhead: the effect is bound to that clip.
        effectInfo.setApplyScene(item.getId() == 0 ? host.getCurrentScene() : null, true);
        if (item.getId() == 0) {
            effectInfo.setApplyRange(1);
            // Range 1 marks a primary-media binding, and the effect is moved to the head of the
            // PIP list.
            moveEffectToFirst();
        } else {
            effectInfo.setApplyRange(0);
            final ArrayList<CollageInfo> pipData = host.getParamHandler().getCollageList();
            if (pipData != null && pipData.size() > 0) {
                for (CollageInfo collageInfo : pipData) {
                    if (collageInfo.getId() == item.getId()) {
                        EffectsTag tag = (EffectsTag) effectInfo.getTag();
                        // The tag is created lazily; its PIP id is what updateRoleState matches on
                        // later.
                        if (tag == null) {
                            tag = new EffectsTag();
                            effectInfo.setTag(tag);
                        }
                        tag.setPipId(collageInfo.getId());
                        effectInfo.setPIPMediaobject(collageInfo.getMediaObject());
                        reinsertEffect();
                        break;
                    }
                }

            }
            // Reinserted even when no collage matched, leaving the effect with no PIP media.
            reinsertEffect();
        }
    }

    /**
     * Resets the effect to unbound: range 0, no PIP, no scene and PIP id 0. It then clears the
     * highlight and reinserts the effect so the editor picks up the change.
     */
    private void onRemoveRole(View view) {
        if (effectInfo != null) {
            effectInfo.setApplyRange(0);
            effectInfo.setPIPMediaobject(null);
            effectInfo.setApplyScene(null, true);
            EffectsTag tag = (EffectsTag) effectInfo.getTag();
            if (tag != null) {
                tag.setPipId(0);
            }
            adapter.setCurrentPosition(-1);
            reinsertEffect();
        }
    }

    private void onSureClick(View view) {
        onBackPressed2();
    }

    private void loadCovers() {
        // The playhead is captured on the UI thread before the work is queued; covers are built in
        // the background because getCoverPath may scan the cache and write files.
        final int position = host.getCurrentPosition();
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            ArrayList<CoverInfo> covers = new ArrayList<>();
            ArrayList<CollageInfo> collages;

            @Override
            public void onBackground() {
                // Assumes the current scene holds at least one media; its first media becomes
                // entry 0.
                MediaObject object = host.getCurrentScene().getAllMedia().get(0);
                covers.add(new CoverInfo(getCoverPath(object, false),
                        getString(R.string.primary_medias)));
                collages = host.getParamHandler().getCollageList();
                if (collages != null && collages.size() > 0) {
                    for (CollageInfo pip : collages) {
                        // Only PIPs whose start and end include the captured playhead get covers.
                        if (pip.getStart() <= position && pip.getEnd() >= position) {
                            CoverInfo info = new CoverInfo(getCoverPath(pip.getMediaObject(), true),
                                    getString(R.string.edit_menu_pip));
                            info.setId(pip.getId());
                            covers.add(info);
                        }
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // active is cleared by onBackPressed2, so a result that arrives after the panel
                // closes is dropped.
                if (!active) {
                    return;
                }
                updateRoleState(collages, covers);
            }
        });
    }

    public static RoleFragment newInstance() {
        return new RoleFragment();
    }

    /**
     * The effect is removed before the anchor is looked up, so it cannot anchor itself or appear
     * twice. It is inserted before the anchor in the list and passed with the anchor's pip to the
     * editor; with no anchor, both append.
     */
    private void reinsertEffect() {
        host.getEditorVideo().deletePIP(effectInfo.getPip(), false);
        host.getParamHandler().getPipList().remove(effectInfo);
        IPip anchor = host.getParamHandler().getPipList().getInsertAt(2, true);
        if (anchor == null) {
            host.getParamHandler().getPipList().add(effectInfo);
        } else {
            host.getParamHandler().getPipList().add(host.getParamHandler().getPipList().indexOf(anchor), effectInfo);
        }
        host.getEditorVideo().addPip(effectInfo, anchor == null ? null : anchor.getPip());
    }

    /**
     * The effect is removed from the list first, so the editor insert uses the head of the
     * remaining list, or appends when none is left.
     */
    private void moveEffectToFirst() {
        host.getEditorVideo().deletePIP(effectInfo.getPip(), false);
        host.getParamHandler().getPipList().remove(effectInfo);
        // The editor insert is computed before the list add, so the head it targets is another
        // pip.
        host.getEditorVideo().addPip(effectInfo, host.getParamHandler().getPipList().isEmpty()
                ? null : host.getParamHandler().getPipList().get(0).getPip());
        host.getParamHandler().getPipList().add(0, effectInfo);
    }

    public void setEffectInfo(ExtEffectInfo info) {
        effectInfo = info;
    }

    @Override
    public int onBackPressed2() {
        // Stops pending cover loads from updating the views and unlocks the editor.
        active = false;
        host.setLocked(false);
        return -1;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement EditorView.
        host = (EditorView) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_role, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_role, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(this::onSureClick);
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_role);
        if (host != null) {
            // Paired with the unregister in onDestroy.
            host.registerPositionListener(this);
        }
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (host != null) {
            host.unregisterPositionListener(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The playhead may have moved while hidden, so the set of spanning PIPs is rebuilt.
            loadCovers();
        }
    }

    @Override
    public void onGetPosition(int position) {

    }
}
