/*
 * Builds an editor from a template parcel and the picked media. One slot is made for each of the
 * template's pictures and videos, and the media fill the slots in order. The filled slots play one
 * after another in the preview, with the template's music. A tap on a filled slot pauses the
 * preview and opens the trim screen with that slot's media, length and aspect. An OK result
 * replaces the slot and rebuilds the preview. Export uses the same scene-filling routine as the
 * preview.
 */
package com.dalrivio.lite.demo.ae;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.ExportCoverDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AEMediaAdapter;
import com.dalrivio.lite.model.AEMediaInfo;
import com.dalrivio.publik.BaseActivity;
import com.dalrivio.publik.model.particle.MideTorInfo;
import com.vecore.VirtualVideo;
import com.vecore.VirtualVideoView;
import com.vecore.base.lib.ui.PreviewFrameLayout;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.exception.InvalidStateException;
import com.vecore.models.MediaObject;
import com.vecore.models.MediaType;
import com.vecore.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * The AE template's editor: the template's slots (its pictures and videos, each an equal share of
 * the template's duration, in order) filled with the media picked for it, one after another in the
 * preview with the template's music. A tap on a slot trims and crops its media to the slot
 * ({@link AETrimMediaActivity}); the export hands the video back as "edit_result".
 */
public class AEEditActivity extends BaseActivity {

    /**
     * Request code of the trim screen, matched again in onActivityResult.
     */
    private static final int REQUEST_TRIM = 700;

    private MideTorInfo template;
    private final List<AEMediaInfo> slots = new ArrayList<>();
    private AEMediaAdapter adapter;
    private VirtualVideoView videoView;
    private VirtualVideo video;
    private float aspectRatio;
    /**
     * Index in slots of the slot sent to be trimmed. It stays -1 until a slot is sent, and
     * onActivityResult ignores results while it is negative.
     */
    private int trimmedSlot = -1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        template = getIntent().getParcelableExtra("ae_Info");
        if (template == null) {
            finish();
            return;
        }
        setContentView(R.layout.velite_activity_ae_edit);
        videoView = findView(R.id.epvPreview);
        RecyclerView recyclerView = findView(R.id.rvMedia);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        adapter = new AEMediaAdapter(Glide.with(this));
        adapter.setOnItemClickListener((position, view) -> trimSlot(position));
        recyclerView.setAdapter(adapter);
        findView(R.id.btnLeft).setOnClickListener(v -> finish());
        findView(R.id.btnRight).setOnClickListener(v -> export());

        ArrayList<MediaObject> media = getIntent().getParcelableArrayListExtra("extra_media_list");
        // The intent's repeat flag wins over the template's own setting.
        fillSlots(media, getIntent().getBooleanExtra("enable_repeat", template.isEnableRepeat()));
        // The template's cover aspect is used when positive; otherwise the first filled slot's
        // media aspect is used.
        aspectRatio = template.getCoverAsp() > 0 ? template.getCoverAsp() : firstAspect();
        ((PreviewFrameLayout) findView(R.id.rlPreview)).setAspectRatio(aspectRatio);
        adapter.setItems(slots);
        video = new VirtualVideo();
        build();
    }

    /** One slot a picture and a video of the template; the picked media fill them in order (again from the first when the template repeats). */
    private void fillSlots(ArrayList<MediaObject> media, boolean repeat) {
        int count = template.getPicNum() + template.getVideoNum();
        float templateSeconds = template.getDurationMs() / 1000f;
        for (int i = 0; i < count; i++) {
            MediaObject item = null;
            // With 3 media and 5 slots, repeat fills the slots with media 0, 1, 2, 0, 1, while no
            // repeat leaves slots 3 and 4 empty. Each slot gets its own copy, so a repeated media
            // is never shared.
            if (media != null && !media.isEmpty() && (i < media.size() || repeat)) {
                item = media.get(i % media.size()).copy();
            }
            // A 10000 ms template with 4 slots gives 2.5 s per slot. Without a template duration,
            // the media's own length is used, or 0 for an empty slot.
            float slotSeconds = templateSeconds > 0 ? templateSeconds / count
                    : item != null ? item.getIntrinsicDuration() : 0;
            // A filled slot takes its media's kind. An empty slot is an image among the first
            // getPicNum slots and a video after them.
            AEMediaInfo.MediaType type = item != null ? (item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                    ? AEMediaInfo.MediaType.VIDEO : AEMediaInfo.MediaType.IMAGE)
                    : i < template.getPicNum() ? AEMediaInfo.MediaType.IMAGE : AEMediaInfo.MediaType.VIDEO;
            // Each slot starts where the previous one ends, giving 0, 2.5, 5 and 7.5 in the
            // example above; slots is empty only when i is 0.
            float start = slots.isEmpty() ? 0 : slots.get(i - 1).getStartTime() + slots.get(i - 1).getDuration();
            AEMediaInfo slot = new AEMediaInfo(type, start, slotSeconds);
            if (item != null) {
                fitToSlot(item, slotSeconds);
                slot.setMediaObject(item);
            }
            slots.add(slot);
        }
    }

    /** A picture lasts the slot; a video plays its first seconds that fill it. */
    private static void fitToSlot(MediaObject item, float seconds) {
        if (item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
            item.setIntrinsicDuration(seconds);
        } else if (seconds > 0) {
            // The range runs from the trim start for whichever is shorter, the slot or the clip. A
            // 1.5 s clip in a 2.5 s slot plays 1.5 s, and a slot of 0 s keeps the clip's range
            // unchanged.
            item.setTimeRange(item.getTrimStart(), item.getTrimStart() + Math.min(seconds, item.getIntrinsicDuration()));
        }
    }

    /**
     * Width over height of the first filled slot whose media has a positive height, or 1 when
     * there is none.
     */
    private float firstAspect() {
        for (AEMediaInfo slot : slots) {
            MediaObject m = slot.getMediaObject();
            if (m != null && m.getHeight() > 0) {
                return m.getWidth() / (float) m.getHeight();
            }
        }
        return 1f;
    }

    /** The slots' media one after another, and the template's music. */
    private void addContent(VirtualVideo target) {
        // Empty slots add no scene, so the later media move earlier. Each scene gets a copy,
        // leaving the slot's own media object untouched.
        for (AEMediaInfo slot : slots) {
            if (slot.getMediaObject() != null) {
                Scene scene = VirtualVideo.createScene();
                scene.addMedia(slot.getMediaObject().copy());
                target.addScene(scene);
            }
        }
        if (template.getMusic() != null) {
            try {
                target.addMusic(template.getMusic());
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void build() {
        // Both are reset so that a rebuild does not keep the earlier scenes.
        videoView.reset();
        video.reset();
        videoView.setPreviewAspectRatio(aspectRatio);
        addContent(video);
        try {
            video.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
    }

    private void trimSlot(int position) {
        AEMediaInfo slot = adapter.getItem(position);
        if (slot == null || slot.getMediaObject() == null) {
            return;
        }
        videoView.pause();
        // The adapter was given the slots list and its replacements, so the tapped item is found
        // in slots.
        trimmedSlot = slots.indexOf(slot);
        Scene scene = VirtualVideo.createScene();
        // The scene holds the slot's own media object, not a copy.
        scene.addMedia(slot.getMediaObject());
        AETrimMediaActivity.launch(this, scene, slot.getDuration(), aspectRatio, REQUEST_TRIM);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Applied only for the trim request, with an OK result and data, after a slot has been
        // sent.
        if (requestCode == REQUEST_TRIM && resultCode == RESULT_OK && data != null && trimmedSlot >= 0) {
            Scene scene = data.getParcelableExtra("intent_extra_scene");
            if (scene != null && !scene.getAllMedia().isEmpty()) {
                AEMediaInfo old = slots.get(trimmedSlot);
                // The replacement keeps the old slot's type, start and length and takes the
                // returned scene's first media. The list and the adapter get the same object, then
                // the preview is rebuilt.
                AEMediaInfo slot = new AEMediaInfo(old.getType(), old.getStartTime(), old.getDuration());
                slot.setMediaObject(scene.getAllMedia().get(0));
                slots.set(trimmedSlot, slot);
                adapter.replaceItem(trimmedSlot, slot);
                build();
            }
        }
    }

    private void export() {
        videoView.pause();
        // The dialog is given addContent, the same routine that fills the preview, and the SDK's
        // export configuration.
        new ExportCoverDialog(this, this::addContent)
                .show(aspectRatio, BaseSdkEntry.getSdkService().getExportConfig(), Color.BLACK, null);
    }

    @Override
    protected void onDestroy() {
        // Both may be null when onCreate finished early for a missing template.
        if (videoView != null) {
            videoView.cleanUp();
        }
        if (video != null) {
            video.release();
        }
        super.onDestroy();
    }
}
