/*
 * Ties a drag overlay for captions and caption templates to a floating text panel that sits above
 * the soft keyboard. The drag view's listener picks a word or template by id on touch-down. While
 * dragging, it turns the shown rectangle into fractions of the container, snaps it to the centre
 * lines with a short vibration, and writes the geometry back. On touch-up it commits the change
 * and clears the selection. Editing a template opens the keyboard and adds a global layout
 * listener, which shows, places and hides the panel as the keyboard opens and closes. Most
 * drag-view paths use the field without a null check, so setDragViews must come first, and
 * setFrameListener must come before the delete, edit or click callbacks fire.
 */
package app.edit.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.SubtitleListAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.LocationInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.ui.DragBorderLineView;
import com.pelvovik.ui.edit.EditAllDragView;
import com.vecore.base.lib.utils.CoreUtils;
import com.vecore.base.lib.utils.InputUtls;
import com.vecore.models.AnimationObject;
import com.vecore.models.caption.CaptionItem;

import java.util.ArrayList;
import java.util.List;

import app.edit.data.EditDataHelper;

import app.edit.callback.EditorView;
import app.edit.callback.PositionListener;

/**
 * The constructor registers this object with the host for position callbacks, so release is the
 * matching call that unregisters it.
 */
public class SubtitleEditPanel implements PositionListener {
    /**
     * This is the activity cast to EditorView, so the constructor throws ClassCastException for an
     * activity that does not implement it.
     */
    private final EditorView host;
    private final EditDataHelper refresher;
    private final Context context;
    private View panelView;
    private EditText inputEdit;
    private RecyclerView subtitleList;
    private SubtitleListAdapter subtitleAdapter;

    /**
     * At most one of these is installed at a time, because addLayoutListener always removes the
     * previous one before adding a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    private SubtitleEditCallback frameCallback;
    private View rootView;
    /**
     * This stays null until setDragViews is called, and only release and onGetPosition check it
     * for null.
     */
    private EditAllDragView dragView= null;
    private DragBorderLineView borderLine;
    /**
     * This is 30dp in pixels. It serves both as the height of one input line and as the gap left
     * between the input and the keyboard top.
     */
    private final int gapPx ;
    /**
     * This is the keyboard's top edge in the root view's coordinates, recalculated each time
     * checkKeyboard sees the keyboard open.
     */
    private int anchorY;
    private WordTemplateInfo selectedTemplate;
    private WordInfoExt selectedWord;
    /**
     * This is cleared around every programmatic setText so the watcher does not copy that text
     * back into the template or resize the panel.
     */
    private boolean textWatchEnabled = true;
    /**
     * This buffer is reused to hold one label per caption item, which is passed to the subtitle
     * list adapter.
     */
    private final ArrayList<String> textList = new ArrayList<>();
    /**
     * This flag is set once and never reset in this class, so the analytics event is recorded at
     * most once per panel instance.
     */
    private boolean pauseReported = false;
    /**
     * This gives edge detection for keyboard open and close. removeLayoutListener also sets it, so
     * the next pass with the keyboard open runs the show branch again.
     */
    private boolean keyboardHidden = true;
    private final Rect visibleRect = new Rect();

    /**
     * With a null toolContainer, none of the input or list views are bound, and only registration,
     * the data helper and gapPx are set up.
     */
    public SubtitleEditPanel(Activity activity, View toolContainer){
        this.context=activity;
        host = (EditorView) activity;
        this.refresher = new EditDataHelper(host);
        host.registerPositionListener(this);
        if (null!=toolContainer){
            rootView = activity.findViewById(android.R.id.content);
            panelView=toolContainer;
            inputEdit=panelView.findViewById(R.id.et_subtitle);
            panelView.findViewById(R.id.iv_clear).setOnClickListener(this::clearText  );
            panelView.findViewById(R.id.input_save).setOnClickListener(this::hideKeyboardOnClick);
            subtitleList = panelView.findViewById(R.id.rv_subtitle);
            subtitleAdapter = new SubtitleListAdapter();
            subtitleList.setLayoutManager(new WrapContentLinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
            subtitleList.setAdapter(subtitleAdapter);
            subtitleAdapter.setOnItemClickListener(this::onSubtitleItemClick);
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // When the text was set programmatically, the template, list and layout are
                    // all left alone.
                    if (!textWatchEnabled) {
                        return;
                    }
                    String text = s.toString();
                    // An empty field falls back to the hint text, so the template receives the
                    // hint rather than an empty string.
                    if (TextUtils.isEmpty(text)) {
                        text = inputEdit.getHint().toString();
                    }
                    if (selectedTemplate != null) {
                        selectedTemplate.setText(text);
                        // The list is visible only for templates with more than one caption item,
                        // so only then does the highlighted label follow the typed text.
                        if (subtitleList.getVisibility() == View.VISIBLE) {
                            subtitleAdapter.updateSelectedItem(text);
                        }
                        selectedTemplate.refreshMeasuring();
                        if (!pauseReported) {
                            pauseReported = true;
                            host.getParamHandler().recordEvent(3001);
                        }
                    }
                }
                @Override
                public void afterTextChanged(Editable s) {
                    if (textWatchEnabled) {
                        // This is posted so that getLineCount reflects the new text after the
                        // EditText has laid it out again.
                        postUpdatePanel();
                    }

                }
            });
        }
        gapPx =CoreUtils.dip2px(activity,30f);

    }
    /**
     * The template's id, not the index, is marked as checked on the drag view. An index with no
     * template changes nothing.
     */
    private void checkTemplate(int index) {
        WordTemplateInfo template = host.getParamHandler().findTemplateAt(index);
        if (template == null) return;
        dragView.setCheckedIndex(template.getId());
    }
    private void checkWord(int pos) {
        WordInfoExt word = host.getParamHandler().findWordAt(pos);
        if (word == null) return;
        dragView.setCheckedIndex(word.getId());
    }
    /**
     * Playback is paused before the word is refreshed, so the edited frame stays on screen.
     */
    private void refreshWord(WordInfoExt word) {
        if (word == null) return;
        host.onVideoPause();
        if (!pauseReported) {
            pauseReported = true;
            host.getParamHandler().recordEvent(3001);
        }
        word.refresh(false);
    }
    /**
     * This mirrors refreshWord, but the one-time event uses code 3002 and refresh takes no
     * argument.
     */
    private void refreshTemplate(WordTemplateInfo tem) {
        if (tem == null) return;
        host.onVideoPause();
        if (!pauseReported) {
            pauseReported = true;
            host.getParamHandler().recordEvent(3002);
        }
        tem.refresh();
    }
    /**
     * This runs on every global layout pass while the listener is installed. Once checkKeyboard
     * has cleared selectedTemplate on keyboard close, later passes just keep the panel gone.
     */
    private void onLayoutChanged(){
        if(selectedTemplate!=null){
            checkKeyboard();
        }else{
            panelView.setVisibility(View.GONE);
        }
    }
    private void clearText(View v) {
        inputEdit.setText("");
    }
    private void hideKeyboardOnClick(View v) {
        InputUtls.hideKeyboard(inputEdit);
    }
    // 字幕列表项点击
    private void onSubtitleItemClick(int position, Object item) {
        // Switching caption items turns the watcher off, so loading the item's text does not
        // overwrite it. The hint falls back to a string resource when the template has none.
        if (selectedTemplate != null) {
            selectedTemplate.getCaption().setIndex(position);
            dragView.setOtherIndex(selectedTemplate.getCaption().getIndex());
            textWatchEnabled = false;
            String txt = selectedTemplate.getCaption().getText();
            inputEdit.setText(txt);
            if (!TextUtils.isEmpty(txt)) inputEdit.setSelection(txt.length());
            textWatchEnabled = true;
            String hint;
            hint = selectedTemplate.getHintText();
            if (hint == null) {
                inputEdit.setHint(context.getString(R.string.please_sub_hint));
            } else {
                inputEdit.setHint(hint);
            }
        }
    }
    /**
     * The input is one gapPx high per line, capped at four lines, and the panel is lifted above
     * the keyboard by that height plus one more gap. For example, with gapPx 90 px, 3 lines and
     * anchorY 1500, editH is 270 and baseY is 1500-270-90=1140. With the list visible, it drops by
     * another 50dp (150 px) to 990.
     */
    private void updatePanelLayout() {
        int lines = inputEdit.getLineCount();
        int editH = gapPx;
        if (lines > 4)      editH = gapPx * 4;
        else if (lines > 1) editH = gapPx * lines;

        ViewGroup.LayoutParams lp1 = inputEdit.getLayoutParams();
        ((RelativeLayout.LayoutParams)lp1).height = editH;
        inputEdit.setLayoutParams(lp1);

        int baseY = anchorY - editH - gapPx;
        if (subtitleList.getVisibility() == View.VISIBLE) {
            int listH = CoreUtils.dip2px(context, 50f);
            baseY -= listH;
        }
        panelView.setY(baseY);
    }
    /**
     * The keyboard request and the layout listener come before the text is loaded, so
     * checkKeyboard can lay out the panel once the keyboard appears.
     */
    private void showInputFor() {
        if (selectedTemplate == null) return;
        InputUtls.showInput(inputEdit);
        addLayoutListener();
        textWatchEnabled = false;
        String txt = selectedTemplate.getCaption().getText();
        inputEdit.setText(txt);
        if (!TextUtils.isEmpty(txt)) inputEdit.setSelection(txt.length());
        textWatchEnabled = true;
    }
    private void addLayoutListener() {
        // Removing first avoids stacking duplicate listeners on repeated edits, and it also resets
        // keyboardHidden so the open edge is caught again.
        removeLayoutListener();
        if (rootView == null || panelView == null) return;
        layoutListener = () -> onLayoutChanged();
        rootView.getViewTreeObserver()
                .addOnGlobalLayoutListener(layoutListener);
    }
    /**
     * The keyboard counts as open when the root height minus the visible frame height exceeds 200
     * px. For example, with root 2400 and frame 1500, max is 900 and the panel is anchored 900 px
     * above the visible bottom.
     */
    private void checkKeyboard() {
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        int h = rootView.getRootView().getHeight();
        int max = h - r.height();
        if (max > 200) {
            // The show work runs only on the closed-to-open transition, not on every layout pass
            // while the keyboard stays up.
            if (keyboardHidden) {
                keyboardHidden = false;
                rootView.getGlobalVisibleRect(visibleRect);
                anchorY = visibleRect.bottom - max;
                panelView.setVisibility(View.VISIBLE);
                postUpdatePanel();
                // For multi-item captions, each item shows its text content, or its hint when the
                // content is empty. The current item index is highlighted in the list and on the
                // drag view.
                if (selectedTemplate != null && selectedTemplate.getCaption().getCaptionAll().size() > 1) {
                    subtitleList.setVisibility(View.VISIBLE);
                    dragView.setOtherIndex(selectedTemplate.getCaption().getIndex());
                    textList.clear();
                    for (CaptionItem ci : selectedTemplate.getCaption().getCaptionAll()) {
                        String t = ci.getTextContent();
                        if (TextUtils.isEmpty(t)) {
                            t = ci.getHintContent();
                        }
                        textList.add(t);
                    }
                    subtitleAdapter.setItems(textList);
                    subtitleAdapter.setCurrentPosition(selectedTemplate.getCaption().getIndex());
                }
            }
        }else {
            // Closing the keyboard hides the panel and list, clears the drag view's item highlight
            // and drops the selected template, which ends text editing.
            if (!keyboardHidden) {
                panelView.setVisibility(View.GONE);
                keyboardHidden = true;
                subtitleList.setVisibility(View.GONE);
                dragView.setOtherIndex(-1);
                selectedTemplate = null;
            }
        }
        // A layout is requested after each check. The keyboardHidden flag keeps the passes that
        // follow from repeating the show or hide work.
        rootView.requestLayout();
    }
    /**
     * keyboardHidden is reset even when no listener was installed, so a later showInputFor starts
     * from the closed state.
     */
    private void removeLayoutListener() {
        keyboardHidden = true;
        if (rootView == null || layoutListener == null) return;
        rootView.getViewTreeObserver()
                .removeOnGlobalLayoutListener(layoutListener);
        layoutListener = null;
    }
    private void postUpdatePanel() {
        inputEdit.post(() -> updatePanelLayout());
    }
    /**
     * This gives a 40 ms pulse, using VibrationEffect on API 26 and above and the older duration
     * call below that.
     */
    private void vibrate() {
        if (context == null) return;
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vib == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vib.vibrate(VibrationEffect.createOneShot(40, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vib.vibrate(40);
        }
    }
    /**
     * A selected word takes precedence over a template. Each is applied through the data helper,
     * refreshed, then onGetPosition resyncs the overlay's visibility with the playback state.
     */
    private void refreshSelected(){
        if(null!=selectedWord){
            refresher.applyWord(selectedWord, true);
            refreshWord(selectedWord);

            onGetPosition(host.getCurrentPosition());
        } else if(null!=selectedTemplate){
            refresher.applyTemplate(selectedTemplate, true);
            refreshTemplate(selectedTemplate);
            onGetPosition(host.getCurrentPosition());
        }
    }
    public void release(){
        // Stops position callbacks and layout listening; the drag view is recycled only if one was set.
        host.unregisterPositionListener(this);
        removeLayoutListener();
        if(dragView!=null){
            dragView.recycler();
        }
    }
    /**
     * Type 3001 checks a template and 3002 checks a word. Any other type only removes the layout
     * listener.
     */
    public void onParamChanged(int pos, int type) {
        removeLayoutListener();
        if (type == 3001) {
            checkTemplate(pos);
        } else if (type == 3002) {
            checkWord(pos);
        }
    }
    /**
     * Items are kept when their start lies in the half-open range [pos, tipFade). With pos 1000
     * and tipFade 3000, a start of 1000 is included and 3000 is not. Words are listed before
     * templates. Stickers are not added and only set a flag.
     */
    public void refreshLocations(int pos, int tipFade) {
        selectedWord = null;
        selectedTemplate = null;

        int vw = host.getContainer().getWidth();
        int vh = host.getContainer().getHeight();
        ArrayList<LocationInfo> locs = new ArrayList<>();
        for (WordInfoExt w : host.getParamHandler().getWordList()) {
            if (w.getStart() >= pos && w.getStart() < tipFade) {
                locs.add(new LocationInfo(w, vw, vh));
            }
        }
        for (WordTemplateInfo t : host.getParamHandler().getTemplateList()) {
            if (t.getStart() >= pos && t.getStart() < tipFade) {
                locs.add(new LocationInfo(t, vw, vh));
            }
        }
        boolean hasSticker = false;
        for (StickerInfo s : host.getParamHandler().getStickerList()) {
            if (s.getStart() >= pos && s.getStart() < tipFade) {
                hasSticker = true;
                break;
            }
        }
        dragView.setData(locs);
        dragView.setIsSticker(hasSticker);
    }
    public void setDragViews(EditAllDragView dragView, DragBorderLineView borderLineView) {
        this.dragView = dragView;
        this.borderLine = borderLineView;
        dragView.setListener(new EditAllDragView.OnDragListener() {
            // The centre must be within 5dp of a centre line to count as near. A snap lasts for up
            // to 1300 ms from the moment its timer was last reset.
            private final int snapThresholdPx = CoreUtils.dpToPixel(5f);
            private final int snapHoldMs = 1300;
            private final RectF normalizedRect = new RectF();
            // These record when the centre was last away from the line, or when the previous hold
            // window ran out. The snap checks measure elapsed time from these values.
            private long horSnapTime = 0;
            private long verSnapTime = 0;
            // These are the near-line states from the previous move, used to vibrate only when a
            // line is first reached.
            private boolean wasNearHor = false;
            private boolean wasNearVer = false;
            @Override
            public float getHeight() {
                return host.getContainer().getHeight();
            }
            @Override
            public float getWidth() {
                return host.getContainer().getWidth();
            }
            @Override
            public boolean onRectChange(LocationInfo locationInfo) {
                RectF rect = locationInfo.getShowRectF();
                normalizedRect.set(
                        rect.left / getWidth(),
                        rect.top / getHeight(),
                        rect.right / getWidth(),
                        rect.bottom / getHeight()
                );
                snapAlign();
                if (selectedTemplate != null) {
                    selectedTemplate.setAngle(locationInfo.getShowAngle());
                    selectedTemplate.refreshShow(normalizedRect);
                    List<AnimationObject> animList = selectedTemplate.getCaption().getKeyFrameAnimateList();
                    // Captions with keyframe animations take the full apply-and-refresh path in
                    // refreshSelected. Others only need a direct refresh.
                    if (animList != null && animList.size() > 0) {
                        refreshSelected();
                    } else {
                        selectedTemplate.refresh();
                    }
                } else if (selectedWord != null) {
                    selectedWord.setAngle(locationInfo.getShowAngle());
                    selectedWord.refreshShow(normalizedRect);
                    List<AnimationObject> animList = selectedWord.getCaption().getKeyFrameAnimateList();
                    if (animList != null && animList.size() > 0) {
                        refreshSelected();
                    } else {
                        selectedWord.refresh(false);
                    }
                }
                return true;
            }
            // For the horizontal snap, the rectangle is re-centred while less than snapHoldMs has
            // passed since horSnapTime was reset. Being away, or outlasting the window, resets the
            // timer to now. The vertical snap works the same way.
            private void snapAlign() {
                if (borderLine == null) return;
                int vw = host.getContainer().getWidth();
                int vh = host.getContainer().getHeight();
                PointF ctr = dragView.getCenter();

                boolean nearH = Math.abs(ctr.x -  dragView.getWidth()  / 2 ) < snapThresholdPx;
                if (nearH && System.currentTimeMillis() - horSnapTime < snapHoldMs) {
                    // This keeps the width and centres it horizontally. A width of 0.3 gives left
                    // 0.35 and right 0.65, which are then written back to the drag view in pixels.
                    normalizedRect.set(
                            (1 - normalizedRect.width()) / 2f,
                            normalizedRect.top,
                            (1 + normalizedRect.width()) / 2f,
                            normalizedRect.bottom
                    );
                    dragView.setMoveShowRect(
                            normalizedRect.left * vw,
                            normalizedRect.top * vh,
                            normalizedRect.right * vw,
                            normalizedRect.bottom * vh
                    );
                } else {
                    horSnapTime = System.currentTimeMillis();
                }
                // The guide line follows nearness alone, so it can show even on a move where no
                // snap was applied.
                borderLine.drawHorLine(nearH);

                boolean nearV = Math.abs(ctr.y -  dragView.getHeight() / 2 ) < snapThresholdPx;
                if (nearV && System.currentTimeMillis() - verSnapTime < snapHoldMs) {
                    normalizedRect.set(
                            normalizedRect.left,
                            (1 - normalizedRect.height()) / 2f,
                            normalizedRect.right,
                            (1 + normalizedRect.height()) / 2f
                    );
                    dragView.setMoveShowRect(
                            normalizedRect.left * vw,
                            normalizedRect.top * vh,
                            normalizedRect.right * vw,
                            normalizedRect.bottom * vh
                    );
                } else {
                    verSnapTime = System.currentTimeMillis();
                }
                borderLine.drawVerLine(nearV);

                // Vibration fires only on entering a line's range, not while the centre stays near
                // it.
                boolean changedH = nearH && !wasNearHor;
                boolean changedV = nearV && !wasNearVer;
                if (changedH || changedV) {
                    vibrate();
                }
                wasNearHor = nearH;
                wasNearVer = nearV;
            }
            @Override
            public void onAlign(int align) {
                if (selectedWord != null) {
                    selectedWord.getCaption().getCaptionItem().setAlignment(align, align);
                }
            }
            @Override
            public void onDelete(int type) {
                frameCallback.onDelete(type);
            }
            @Override
            public void onEdit(int id) {
                selectedWord = null;
                selectedTemplate = null;
                for (WordTemplateInfo tpl : host.getParamHandler().getTemplateList()) {
                    if (tpl.getId() == id) {
                        selectedTemplate = tpl;
                        break;
                    }
                }
                if (selectedTemplate == null) {
                    ArrayList<WordInfoExt> words = host.getParamHandler().getWordList();
                    for (int i = 0; i < words.size(); i++) {
                        if (words.get(i).getId() == id) {
                            frameCallback.onEdit(i);
                            return;
                        }
                    }
                } else {
                    showInputFor();
                }
            }
            @Override
            public void onTouchDown(int id) {
                selectedWord = null;
                selectedTemplate = null;
                ArrayList<WordInfoExt> words = host.getParamHandler().getWordList();
                for (int i = 0; i < words.size(); i++) {
                    WordInfoExt w = words.get(i);
                    if (w.getId() == id) {
                        selectedWord = w;
                        break;
                    }
                }
                if (selectedWord == null) {
                    for (WordTemplateInfo tpl : host.getParamHandler().getTemplateList()) {
                        if (tpl.getId() == id) {
                            selectedTemplate = tpl;
                            break;
                        }
                    }
                }
                host.onVideoPause();
            }
            @Override
            public void onTouchUp() {
                refreshSelected();
                if (borderLine != null) {
                    borderLine.drawHorLine(false);
                    borderLine.drawVerLine(false);
                }
                selectedWord = null;
                selectedTemplate = null;
            }
            @Override
            public void onChangeShow(LocationInfo loc) {
                ArrayList<WordInfoExt> words = host.getParamHandler().getWordList();
                boolean found = false;
                for (int i = 0; i < words.size(); i++) {
                    WordInfoExt w = words.get(i);
                    if (w.getId() == loc.getId()) {
                        w.setChecked(loc.isShow());
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    ArrayList<WordTemplateInfo> tpls = host.getParamHandler().getTemplateList();
                    for (int i = 0; i < tpls.size(); i++) {
                        WordTemplateInfo t = tpls.get(i);
                        if (t.getId() == loc.getId()) {
                            t.setChecked(loc.isShow());
                            break;
                        }
                    }
                }
            }

            @Override
            public void onClickOther(int index, float picX, float picY) {
                if (picX >= 0 && picY >= 0) {
                    frameCallback.onClickPosition(picX, picY);
                } else if (selectedTemplate != null) {
                    selectedTemplate.getCaption().setIndex(index);
                    String hint = selectedTemplate.getHintText();
                    if (hint == null) {
                        inputEdit.setHint(context.getString(R.string.please_sub_hint));
                    } else {
                        inputEdit.setHint(hint);
                    }
                    // The input text is reloaded, with the watcher off, only while the item list
                    // is visible. Otherwise, the drag view's item highlight is cleared with -1.
                    if (subtitleAdapter != null && subtitleList.getVisibility() == View.VISIBLE) {
                        subtitleAdapter.setCurrentPosition(index);
                        textWatchEnabled = false;
                        String txt = selectedTemplate.getCaption().getText();
                        inputEdit.setText(txt);
                        if (!TextUtils.isEmpty(txt)) {
                            inputEdit.setSelection(txt.length());
                        }
                        textWatchEnabled = true;
                        dragView.setOtherIndex(index);
                    } else {
                        dragView.setOtherIndex(-1);
                    }
                }
            }
        });
    }
    @Override
    public void onGetPosition(int position) {
        if(dragView==null){
            return;
        }
        if(host.getEditor().isPlaying()){
            dragView.setVisibility(View.INVISIBLE);
        }else{
            dragView.setVisibility(View.VISIBLE);
        }
    }
    public void setFrameListener(SubtitleEditCallback listener){
        this.frameCallback=listener;
    }

    /**
     * The panel forwards to this what it does not handle itself: deleting an item, editing a plain
     * word by its list index, and clicks on a picture position.
     */
    public interface SubtitleEditCallback{
        void onEdit(int index);
        void onClickPosition(float picX, float picY);
        void onDelete(int Type);
    }
}
