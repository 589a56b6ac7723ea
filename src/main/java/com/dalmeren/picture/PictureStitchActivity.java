/*
 * Lets the user stitch several images vertically into one tall picture. Paths arrive in the
 * "paths" intent extra and are decoded on a background thread into down-sampled bitmaps, then
 * shown as image rows separated by divider rows. Each divider controls the cut between the image
 * above and the image below it: the scissors button opens an adjustment, optionally pre-set by an
 * automatic match from Stitcher, and save or cancel copies the current* cut values into the saved*
 * ones or back. Saving converts each image's saved cut from view pixels to source pixels and
 * writes the result on a worker thread, then reports back on the UI thread. The items list and
 * adjustingIndex are shared by the adapters, the divider listeners and the worker callbacks.
 */
package com.dalmeren.picture;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import app.util.Logger;

import device.DeviceInfo;

import com.dalmeren.common.BaseActivity;
import com.dalmeren.component.PromptDialog;
import com.dalmeren.picture.view.PictureStitchRecyclerView;
import com.dalmeren.picture.view.RangeSeekBar;
import com.dalmeren.ui.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds one StitchItem per image row; a divider row at position i edits the cut between items i
 * and i + 1, and its adjusting state is stored on item i.
 */
public class PictureStitchActivity extends BaseActivity {

    private PictureStitchRecyclerView recyclerView;
    /**
     * Filled only by decodeImages on its worker thread, before any adapter exists; from then on it
     * is read and changed on the UI thread.
     */
    private List<stitch.StitchItem> items = new ArrayList<>();
    /**
     * Builds the automatic match tasks used by computeCut when an adjustment is first opened.
     */
    private stitch.Stitcher stitcher = new stitch.Stitcher();
    /**
     * Configured with output path and quality in startStitch, then used from the save worker
     * thread.
     */
    private stitch.ImageWriter imageWriter = new stitch.ImageWriter();
    /**
     * Created in showImages, so the divider handlers and match callbacks may only run after the
     * images are shown.
     */
    private PictureStitchRecyclerView.EntryAdapter adapter;
    /**
     * 自动切割失败时裁掉的高度
     */
    static final int SLIDER_PADDING = RangeSeekBar.dpToPx(16);
    /**
     * 裁剪后最小的高度
     */
    static final int MIN_GAP = RangeSeekBar.dpToPx(30);
    /**
     * 正在调节的索引
     * 如果大于等于0，则表示正在编辑
     */
    private int adjustingIndex = -1;

    private void onSaveClicked(View v) {
        startStitch();
    }

    @Override
    protected void initViews() {
        setTitleBar(getString(R.string.picture_stitch), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleBuilder.setRedTheme();
        titleBuilder.setRightText("保存", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSaveClicked(v);
            }
        });
        recyclerView = findViewById(R.id.stitchRecyclerView);
    }

    /**
     * Provider for the image rows, kept alongside the recycler adapter that wraps it.
     */
    private ItemAdapter imageAdapter;

    /**
     * A confirmed prompt closes the activity and drops all edits; either answer dismisses the
     * dialog first.
     */
    private void onDiscardConfirmed(Dialog d, boolean confirmed) {
        d.dismiss();
        if (confirmed) {//确定
            finish();
        }
    }

    /**
     * Back never leaves directly; it always asks for confirmation through PromptDialog.
     */
    @Override
    public void onBackPressed() {
        PromptDialog promptDialog = new PromptDialog(this, "确定放弃图片编辑吗？",
                (d, confirmed) -> onDiscardConfirmed(d, confirmed));
        promptDialog.show();
    }

    /**
     * Builds, per kept image, its source path and a (top, bottom) cut pair in source-image pixels,
     * then writes the stitched file off the UI thread.
     */
    private void startStitch() {
        showProgressDialog("图片拼接中");

        final List srcList = new ArrayList();
        final List cutList = new ArrayList();
        for (int i = 0; i < items.size(); i++) {
            stitch.StitchItem item = items.get(i);
            srcList.add(item.path);
            // View pixels are divided by scaleRatio to get decoded-bitmap pixels and multiplied by
            // sampleSize to get source pixels; for example savedTopY 100, sampleSize 2 and
            // scaleRatio 0.5 give a top of 400.
            int t = Math.round(item.savedTopY * item.sampleSize / item.scaleRatio);
            int b = Math.round(item.savedBottomY * item.sampleSize / item.scaleRatio);
            // A row whose view was never measured has no saved bottom, so its bottom falls back to
            // the full decoded height converted the same way.
            if (item.viewHeight == 0) {
                b = (int) (item.bitmap.getHeight() * item.sampleSize / item.scaleRatio);
            }
            Logger.log("PictureStitchActivity", "Pic:" + i + ", Top:" + t + ", Bottom" + b);
            cutList.add(new Pair(t, b));
        }
        // The timestamp holds the year, month, day of month, hour (kk, 1–24), minute and second.
        String n = String.format("%s_%s.jpg", com.blankj.utilcode.util.AppUtils.getAppName(), DateFormat.format("yyyyMMddkkmmss", new Date()));
        // The file goes into the public Pictures directory, named after the app name plus the
        // timestamp.
        String p = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + File.separator + n;
        imageWriter.setQuality(20);
        imageWriter.setOutputPath(p);
        // Both outcomes are posted back with runOnUiThread because dialogs, toasts and finish must
        // run on the UI thread.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String path = "";
                try {
                    path = imageWriter.stitch(srcList, cutList);
                } catch (OutOfMemoryError outOfMemoryError) {
                    System.gc();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showOomError();
                        }
                    });

                    return;
                }
                final String p2 = path;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onStitchFinished(p2);
                    }
                });
            }
        };
        // A plain thread with no cancellation; its posted callbacks still run if the user leaves
        // meanwhile.
        new Thread(runnable).start();
    }

    /**
     * Ends the activity after the OOM message, so the user has to start the stitch again.
     */
    private void showOomError() {
        dismissProgressDialog();
        showToast(getString(R.string.picture_stitch_oom_error));
        finish();
    }

    /**
     * An empty path counts as failure and keeps the screen open; a non-empty one is announced to
     * the media scanner, reported and closes the screen.
     */
    private void onStitchFinished(String path) {
        dismissProgressDialog();
        if (TextUtils.isEmpty(path)) {
            showToast(getString(R.string.picture_stitch_failed));
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
            showToast(getString(R.string.picture_stitch_success));
            finish();
        }
    }

    /**
     * Kept as an entry point for callers; the "paths" key must match the one read in
     * loadImagesFromIntent.
     */
    @Keep
    public static void start(Context context, ArrayList<String> paths) {
        Intent intent = new Intent(context, PictureStitchActivity.class);
        intent.putStringArrayListExtra("paths", paths);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_stitch);
        // Decoding starts right after the layout is set, so the recycler view exists when
        // showImages runs.
        loadImagesFromIntent();
    }

    private void loadImagesFromIntent() {
        final ArrayList<String> imagePaths = getIntent().getStringArrayListExtra("paths");
        // Without the extra there is nothing to stitch, so the activity closes at once.
        if (imagePaths == null) {
            finish();
            return;
        }
        // Decoding every image can be slow, so it runs on its own thread and posts back via
        // runOnUiThread.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                decodeImages(imagePaths);
            }
        };
        new Thread(r).start();
    }

    /**
     * Binds both providers and items to the recycler view; it runs once, after decoding.
     */
    private void showImages(boolean showWarning) {
        imageAdapter = new ItemAdapter();
        adapter = recyclerView.createAdapter(imageAdapter, new MiddleAdapter(), items);
        adapter.notifyDataSetChanged();
        if (showWarning) {
            showToast(getString(R.string.picture_height_is_too_low_to_stitch));
        }
        // Closes the screen when every image failed to decode or was too short, after showing the
        // warning toast.
        if (items.size() == 0) {
            finish();
        }
    }

    /**
     * Decodes each path with a sample size chosen so the bitmap fits within the screen's pixel
     * count, keeping only bitmaps taller than 30 dp; any dropped image raises a single warning.
     */
    private void decodeImages(final ArrayList<String> imagePaths) {
        boolean showWarning = false;
        int minHeight = RangeSeekBar.dpToPx(30);
        for (int i = 0; i < imagePaths.size(); i++) {
            String srcPath = imagePaths.get(i);
            stitch.StitchItem item = new stitch.StitchItem();
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The sample size is computed from the file's bounds and the screen area; a size of 2
            // halves each side, so item.sampleSize later scales cut values back up.
            opts.inSampleSize = imaging.BitmapUtils2.computeSampleSize(imaging.BitmapUtils2.readBounds(srcPath), -1,
                    DeviceInfo.getScreenHeight() * DeviceInfo.getScreenWidth());
            Bitmap b = BitmapFactory.decodeFile(srcPath, opts);
            item.bitmap = b;
            item.path = srcPath;
            item.sampleSize = opts.inSampleSize;
            // A file that fails to decode is skipped and only raises the warning.
            if (b == null) {
                showWarning = true;
                continue;
            }
            // Height is checked in decoded pixels, so a tall image with a large sample size can
            // still pass.
            if (b.getHeight() > minHeight) {
                items.add(item);
            } else {
                showWarning = true;
            }
        }
        // The flag is copied to a final local so the posted Runnable can read it.
        final boolean finalShowWarning = showWarning;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showImages(finalShowWarning);
            }
        });
    }

    /**
     * One listener per bound divider, holding its holder so that the position is read when the
     * click happens, not when the row is bound.
     */
    class ScissorClickListener implements View.OnClickListener {
        MiddleItemHolder holder;

        ScissorClickListener(MiddleItemHolder holder) {
            this.holder = holder;
        }

        /**
         * Opens editing of the cut under this divider, first abandoning any other open adjustment
         * so only one divider is in state 1 at a time.
         */
        private void showAdjust() {
            int position = holder.getPosition();
            Logger.log("PictureStitchActivity", "showAdjust:" + position);
            // Guards against a holder with no adapter position or a list that changed after
            // binding.
            if (position < 0 || position >= items.size()) {
                return;
            }
            //如果有正在调节的，则抛弃
            if (adjustingIndex >= 0 && position < items.size() && position != adjustingIndex) {
                abandonAdjust(adjustingIndex);
            }
            //更新正在调节的索引
            adjustingIndex = position;
            stitch.StitchItem item = items.get(position);
            // State 1 makes the adapters enable the relevant sliders and show the save/cancel
            // controls for this divider.
            item.state = 1;
            if (item.needAutoCut) {//首次调节时自动计算切割点
                //重置自动切割标记
                item.needAutoCut = false;
                //执行自动切割
                computeCut(position);
            } else {
                //恢复为已保存的切割位置
                restoreDefaults(position);
            }
        }

        /**
         * Copies the saved cut back into the current values of both neighbouring items so the
         * sliders reopen where they were last saved.
         */
        private void restoreDefaults(int position) {
            stitch.StitchItem item = items.get(position);
            item.currentTopY = item.savedTopY;
            item.currentBottomY = item.savedBottomY;
            stitch.StitchItem item3 = items.get(position + 1);
            item3.currentTopY = item3.savedTopY;
            item3.currentBottomY = item3.savedBottomY;
            adapter.notifyDataSetChanged();
        }

        /**
         * Runs the automatic match between the two neighbouring bitmaps on a new thread; each
         * callback only changes current* values, which become saved only when the user saves.
         */
        private void computeCut(final int i) {
            final stitch.StitchItem item1 = items.get(i);
            final stitch.StitchItem item2 = items.get(i + 1);
            Bitmap topSrc = item1.bitmap;
            Bitmap bottomSrc = item2.bitmap;
            //计算新的切割点
            Runnable r = stitcher.createMatchTask(topSrc, bottomSrc, new stitch.Stitcher.StitchCallback() {
                @Override
                public void onCancel() {
                    Logger.log("PictureStitchActivity", "onCancel");
                    adapter.notifyDataSetChanged();
                }

                // Without a match, the upper image's bottom and the lower image's top each move
                // inward by SLIDER_PADDING, but only where the remaining span stays above MIN_GAP.
                @Override
                public void onFail() {
                    Logger.log("PictureStitchActivity", "onFail");
                    //如果失败，则切掉SLIDER_PADDING
                    int tempBottomY = item1.savedBottomY - SLIDER_PADDING;
                    if (tempBottomY <= item1.savedBottomY) {
                        if (tempBottomY - item1.savedTopY > MIN_GAP) {
                            item1.currentBottomY = tempBottomY;
                        }
                    }
                    int tempTopY = item2.savedTopY + SLIDER_PADDING;
                    if (tempTopY >= item2.savedTopY) {
                        if (item2.savedBottomY - tempTopY > MIN_GAP) {
                            item2.currentTopY = tempTopY;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                // Applies the matched cut only where it trims inward from the saved cut and still
                // leaves more than MIN_GAP; otherwise that side keeps its current value.
                @Override
                public void onSuccess(stitch.Stitcher.StitchResult result) {
                    Logger.log("PictureStitchActivity", "onSuccess:" + result.upperBottomY + "/" + result.lowerTopY);
                    float scaleRatio = item1.scaleRatio;
                    // Both matched values are scaled by the upper item's scaleRatio; for example
                    // 300 bitmap pixels at ratio 2.0 become 600 view pixels.
                    int tempBottomY = Math.round(result.upperBottomY * scaleRatio);
                    if (tempBottomY <= item1.savedBottomY) {
                        if (tempBottomY - item1.savedTopY > MIN_GAP) {
                            item1.currentBottomY = tempBottomY;
                        }
                    }
                    // The lower image's new top must not lie above its saved top, so the match can
                    // only remove content.
                    int tempTopY = Math.round(result.lowerTopY * scaleRatio);
                    if (tempTopY >= item2.savedTopY) {
                        if (item2.savedBottomY - tempTopY > MIN_GAP) {
                            item2.currentTopY = tempTopY;
                        }
                    }
                    Logger.log("PictureStitchActivity", "currentBottomY:" + i + "/" + item1.currentBottomY);
                    Logger.log("PictureStitchActivity", "currentTopY:" + (i + 1) + "/" + item2.currentTopY);
                    adapter.notifyDataSetChanged();
                }
            });
            new Thread(r).start();
        }

        /**
         * Undoes the saved cut for this divider's pair, returning both items to their full
         * measured height and clearing the adjusted flag.
         */
        private void resetAdjust() {
            int position = holder.getPosition();
            int position2 = position + 1;
            // An adjustment open on another divider is abandoned first and adjustingIndex is
            // cleared.
            if (adjustingIndex >= 0 && position < items.size() &&
                    position != adjustingIndex) {
                abandonAdjust(adjustingIndex);
                adjustingIndex = -1;
            }
            if (position >= 0 && position <= items.size() - 1) {
                stitch.StitchItem item1 = items.get(position);
                item1.state = 0;
                item1.savedTopY = 0;
                item1.savedBottomY = item1.viewHeight;
                item1.adjusted = false;
                adapter.notifyItemChanged(position);
            }
            if (position2 >= 0 && position2 <= items.size() - 1) {
                stitch.StitchItem item2 = items.get(position2);
                item2.savedTopY = 0;
                item2.savedBottomY = item2.viewHeight;
                adapter.notifyItemChanged(position2);
            }
        }

        /**
         * Commits the slider values of both neighbours as their saved cut, closes editing and
         * marks the upper item adjusted so the reset button shows.
         */
        private void saveAdjust() {
            int position = holder.getPosition();
            int position2 = position + 1;
            Logger.log("PictureStitchActivity", "saveAdjust:" + position);
            if (position >= 0 && position <= items.size() - 1) {
                stitch.StitchItem item1 = items.get(position);
                item1.state = 0;
                item1.savedTopY = item1.currentTopY;
                item1.savedBottomY = item1.currentBottomY;
                item1.adjusted = true;
                adapter.notifyItemChanged(position);
            }
            if (position2 >= 0 && position2 <= items.size() - 1) {
                stitch.StitchItem item2 = items.get(position2);
                item2.savedTopY = item2.currentTopY;
                item2.savedBottomY = item2.currentBottomY;
                adapter.notifyItemChanged(position2);
            }
        }


        /**
         * Reverts the adjustment on this divider's own position.
         */
        private void cancelAdjust() {
            int position = holder.getPosition();
            abandonAdjust(position);
        }

        /**
         * Restores current* from saved* for the item at position and the next one, and leaves
         * editing state; out-of-range positions are skipped individually.
         */
        private void abandonAdjust(int position) {
            Logger.log("PictureStitchActivity", "abandonAdjust:" + position);
            if (position >= 0 && position <= items.size() - 1) {
                stitch.StitchItem item1 = items.get(position);
                item1.state = 0;
                item1.currentTopY = item1.savedTopY;
                item1.currentBottomY = item1.savedBottomY;
                adapter.notifyItemChanged(position);
            }
            int position2 = position + 1;
            if (position2 >= 0 && position2 <= items.size() - 1) {
                stitch.StitchItem item2 = items.get(position2);
                item2.currentTopY = item2.savedTopY;
                item2.currentBottomY = item2.savedBottomY;
                adapter.notifyItemChanged(position2);
            }
        }

        /**
         * Dispatches by view id, since one listener instance is shared by all four divider
         * buttons.
         */
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.stitch_scissors1) {
                showAdjust();
            } else if (id == R.id.stitch_reset) {
                resetAdjust();
            } else if (id == R.id.stitch_scissors2) {
                saveAdjust();
            } else if (id == R.id.stitch_cancel) {
                cancelAdjust();
            }
        }
    }

    /**
     * Supplies the image rows: each shows a seek bar over the cropped image, whose range is kept
     * relative to the saved cut.
     */
    class ItemAdapter extends PictureStitchRecyclerView.StitchEntryProvider<ItemHolder> {

        /**
         * Resolved lazily from 2 dp on first use.
         */
        private int dividerMargin = 0;

        /**
         * The first row gets the top frame, the last the bottom frame and the rest the middle one;
         * a single image takes the top frame.
         */
        private void setItemFrame(View v, int position) {
            if (position == 0) {
                v.setBackgroundResource(R.drawable.stitch_item_top_frame);
            } else if (position == items.size() - 1) {
                v.setBackgroundResource(R.drawable.stitch_item_bottom_frame);
            } else {
                v.setBackgroundResource(R.drawable.stitch_item_middle_frame);
            }
        }

        /**
         * 设置上下滑动条的可用和禁用
         * 上面图片的下滑动条和下面图片的上滑动条同时启用
         */
        private void setupSliderEnables(RangeSeekBar rb, int position) {
            // The upper image of an open divider edits its bottom and the lower image its top, so
            // each row checks its own state and the previous row's state.
            stitch.StitchItem currentItem = items.get(position);
            stitch.StitchItem prevItem = null;
            if (position - 1 >= 0) {
                prevItem = items.get((position - 1));
            }
            if (position == 0) {
                if (currentItem.state == 1) {    // 正在调节
                    rb.setTopSliderEnable(true);
                    rb.setBottomSliderEnable(true);
                } else {
                    rb.setTopSliderEnable(false);
                    rb.setBottomSliderEnable(false);
                }
            } else if (position == items.size() - 1) {
                if (null != prevItem && prevItem.state == 1) {    // 正在调节
                    rb.setTopSliderEnable(true);
                    rb.setBottomSliderEnable(true);
                } else {
                    rb.setTopSliderEnable(false);
                    rb.setBottomSliderEnable(false);
                }
            } else {
                if (currentItem.state == 1) {    // 正在调节当前项
                    rb.setBottomSliderEnable(true);
                } else {
                    rb.setBottomSliderEnable(false);
                }
                if (null != prevItem && prevItem.state == 1) {    // 正在调节上一项
                    rb.setTopSliderEnable(true);
                } else {
                    rb.setTopSliderEnable(false);
                }
            }
        }

        /**
         * Only the outer rows get a 2 dp gap, on the first row's top and the last row's bottom;
         * inner rows touch their dividers.
         */
        private void setupMargins(View v, int position) {
            if (dividerMargin == 0) {
                dividerMargin = RangeSeekBar.dpToPx(2);
            }
            if (position == 0) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.bottomMargin = 0;
                lp.topMargin = dividerMargin;
                v.setLayoutParams(lp);
            } else if (position == items.size() - 1) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = dividerMargin;
                v.setLayoutParams(lp);
            } else {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
                lp.topMargin = 0;
                lp.bottomMargin = 0;
                v.setLayoutParams(lp);
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Seek bar values are offsets from savedTopY, so the bar spans only the saved visible
         * part.
         */
        @Override
        public void bindItem(ItemHolder holder, final int position) {
            final stitch.StitchItem item = items.get(position);
            RangeSeekBar rb = holder.seekBar;
            // A new listener is set on each bind so it writes to the item now bound to this reused
            // holder.
            rb.setOnSeekBarChangeListener(new RangeSeekBar.RangeSeekListener() {

                @Override
                public void onTouchStateChanged(boolean isTouching, boolean enable) {
                }

                @Override
                public void onTopChanged(RangeSeekBar rangeSeekBar, int topValue, boolean calculateValue) {
                    // Converts the slider offset back to an absolute view y; an offset of 40 with
                    // savedTopY 100 gives 140.
                    item.currentTopY = topValue + item.savedTopY;
                }

                @Override
                public void onBottomChanged(RangeSeekBar rangeSeekBar, int bottomValue, boolean calculateValue) {
                    // The bottom offset is also measured from savedTopY, as in setRange below.
                    item.currentBottomY = bottomValue + item.savedTopY;
                }
            });
            // The scope equals the visible span, for example 500 for a saved cut of 100 to 600.
            rb.setScopeHeight(item.savedBottomY - item.savedTopY);
            rb.setRange(item.currentTopY - item.savedTopY, item.currentBottomY - item.savedTopY);
            setupSliderEnables(rb, position);
            setItemFrame(holder.imageFrame, position);
            setupMargins(rb, position);

            final ImageView imageView = holder.imageView;
            imageView.setAdjustViewBounds(true);
            Bitmap src = item.bitmap;
            imageView.setImageBitmap(src);
            // Width and height stay 0 until the first posted measurement, so only later binds can
            // crop.
            boolean needsFixMargins = (item.viewWidth != 0) && (item.viewHeight != 0);
            if (needsFixMargins) {
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                // Negative margins crop the image: with viewHeight 800 and a saved cut of 100 to
                // 600, the margins are -100 and -200, leaving 500 px visible.
                lp.topMargin = -item.savedTopY;
                lp.bottomMargin = -(item.viewHeight - item.savedBottomY);
                Logger.log("PictureStitchActivity", "position:" + position);
                Logger.log("PictureStitchActivity", "ivLp.topMargin:" + lp.topMargin);
                Logger.log("PictureStitchActivity", "ivLp.bottomMargin:" + lp.bottomMargin);
                imageView.setLayoutParams(lp);
            } else {
                // The first bind measures the image after layout and sets up its scale and initial
                // full-height cut.
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        item.viewWidth = imageView.getWidth();
                        item.viewHeight = imageView.getHeight();
                        Bitmap src = item.bitmap;
                        // View width per bitmap pixel; a 540 px wide bitmap shown 1080 px wide
                        // gives 2.0, later used for view/bitmap conversions.
                        item.scaleRatio = item.viewWidth * 1.0f / src.getWidth();
                        // The initial cut covers the whole measured height for both the saved and
                        // current values.
                        item.savedBottomY = item.currentBottomY = item.viewHeight;
                        Logger.log("PictureStitchActivity", "position:" + position);
                        Logger.log("PictureStitchActivity", "scaleRatio:" + item.scaleRatio);
                        Logger.log("PictureStitchActivity", "savedBottomY:" + item.savedBottomY);
                    }
                });
            }
        }

        /**
         * Inflates one image row; the holder looks up its views.
         */
        @Override
        public ItemHolder createItem(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_stitch_item, parent, false);
            return new ItemHolder(view);
        }
    }

    /**
     * Caches the views of an image row so rebinds skip the lookups.
     */
    class ItemHolder extends PictureStitchRecyclerView.StitchItemHolder {

        RangeSeekBar seekBar;
        ImageView imageView;
        View imageFrame;

        ItemHolder(View itemView) {
            super(itemView);
            this.seekBar = (RangeSeekBar) itemView.findViewById(R.id.stitch_seekbar);
            imageView = (ImageView) itemView.findViewById(R.id.stitch_image);
            imageFrame = itemView.findViewById(R.id.stitch_image_frame);
        }
    }

    /**
     * Supplies the divider rows; a divider's position is the index of the image above it.
     */
    class MiddleAdapter extends PictureStitchRecyclerView.StitchEntryProvider<MiddleItemHolder> {

        @Override
        public int getCount() {
            return 0;
        }

        /**
         * Rewires all four buttons to a listener for this holder and shows either the scissors
         * controls or the save/cancel controls from the upper item's state.
         */
        @Override
        public void bindItem(MiddleItemHolder holder, int position) {
            ScissorClickListener clickListener = new ScissorClickListener(holder);
            holder.scissors1Button.setOnClickListener(clickListener);
            holder.resetButton.setOnClickListener(clickListener);
            holder.scissors2Button.setOnClickListener(clickListener);
            holder.cancelButton.setOnClickListener(clickListener);
            stitch.StitchItem item = items.get(position);
            // In state 0 the reset button shows only after a saved adjustment; state 1 hides the
            // scissors and shows save and cancel.
            int state = item.state;
            if (state == 0) {    // 默认
                holder.scissors1Container.setVisibility(View.VISIBLE);
                holder.scissors2Container.setVisibility(View.INVISIBLE);
                if (item.adjusted) {
                    holder.resetButton.setVisibility(View.VISIBLE);
                } else {
                    holder.resetButton.setVisibility(View.INVISIBLE);
                }
            } else if (state == 1) {    // 正在调节
                holder.scissors1Container.setVisibility(View.INVISIBLE);
                holder.scissors2Container.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Inflates a divider row and fills the holder's view fields here, since its constructor
         * only passes the view up.
         */
        @Override
        public MiddleItemHolder createItem(ViewGroup parent, int position) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.layout_stitch_middle_item, parent, false);
            MiddleItemHolder holder = new MiddleItemHolder(view);
            holder.scissors1Container = view.findViewById(R.id.stitch_scissors1_container);
            holder.scissors1Button = view.findViewById(R.id.stitch_scissors1);
            holder.resetButton = view.findViewById(R.id.stitch_reset);
            holder.scissors2Container = view.findViewById(R.id.stitch_scissors2_container);
            holder.scissors2Button = view.findViewById(R.id.stitch_scissors2);
            holder.cancelButton = view.findViewById(R.id.stitch_cancel);
            return holder;
        }
    }

    /**
     * Plain view fields for a divider row, assigned by MiddleAdapter.createItem.
     */
    class MiddleItemHolder extends PictureStitchRecyclerView.StitchItemHolder {

        View scissors1Container;
        View scissors1Button;

        View resetButton;

        View scissors2Container;
        View scissors2Button;

        View cancelButton;

        MiddleItemHolder(View itemView) {
            super(itemView);
        }
    }
}
