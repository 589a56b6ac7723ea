/*
 * Drives a recorder's beauty panel with two tabs: a skin tab where one shared seek bar edits
 * beauty, whitening, ruddy, detail, big eye or face lift, chosen by currentMode, and a shape tab
 * with fourteen face bars that write values from -1 to 1 into a BeautyFaceInfo. Each user move
 * updates a field, then notifySkinBeauty or notifyFaceInfo passes the values to the
 * MaterialSelectListener. Those sends are limited to one per 100 ms through the shared
 * lastNotifyTime, and drag ends and contrast touches clear that timestamp so their value goes out.
 * Holding the contrast button zeroes the skin values and resets the face shape, and release
 * restores them. setBeautyParams or setBeautyValues has to run before initView for the bars to
 * open on those values, and tab switching acts only once an EditCallback is set.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.BeautyFaceInfo;
import com.pelvovik.ui.ExtSeekBar3;
import com.vecore.models.VisualFilterConfig;

import callback.EditCallback;

public class RecorderBeautyFragment extends BaseFragment {
    /**
     * The skin tab's shared bar; its progress from 0 to max maps to whichever field currentMode
     * selects.
     */
    private ExtSeekBar3 seekBar;
    private RadioGroup menuGroup;
    /**
     * Held down to compare against the unprocessed picture; see onContrastTouch.
     */
    private TextView contrastButton;
    private TextView tvBeauty;
    private TextView tvFive;
    /**
     * Set in onAttach when the host implements EditCallback, or by setListener; while it is null,
     * setBeautyTab changes no views and onConfirm does nothing.
     */
    private EditCallback listener;
    /**
     * Field the shared bar edits: 1 beauty, 2 whitening, 3 ruddy, 4 detail, 5 bigEye, 6 faceLift.
     * With any other value the bar listener changes no field but still sends the skin values.
     */
    private int currentMode = 1;
    /**
     * The shared bar stores these in 0..1, except detail, which it stores shifted down by 0.5 into
     * -0.5..0.5.
     */
    private float beauty, whitening, ruddy, detail;
    /**
     * Edited by the shared bar in modes 5 and 6 and sent through onFaceChanged; this faceLift is
     * separate from the face-lift value inside faceInfo that faceLiftBar sets.
     */
    private float bigEye, faceLift;
    /**
     * Taken by beginContrast and put back by endContrast.
     */
    private float savedBeauty, savedWhitening, savedRuddy, savedDetail;
    private float savedBigEye, savedFaceLift;
    private ExtSeekBar3 faceLiftBar, chinWidthBar, chinHeightBar, foreheadBar;
    private ExtSeekBar3 noseWidthBar, noseHeightBar, smileBar, eyeTiltBar, eyeDistanceBar;
    private ExtSeekBar3 eyeWidthBar, eyeHeightBar, mouthUpperBar, mouthLowerBar, mouthWidthBar;
    /**
     * Created on the first getSkinBeauty call and reused after that, so the listener receives the
     * same instance every time, with its fields overwritten before each send.
     */
    private VisualFilterConfig.SkinBeauty skinBeauty;
    /**
     * Face-shape values written by the fourteen bar listeners; setBeautyParams can swap in the
     * caller's own object, which the bars then write into directly.
     */
    private BeautyFaceInfo faceInfo = new BeautyFaceInfo();
    /**
     * Holds the face shape while the contrast button is pressed, so endContrast can restore it.
     */
    private final BeautyFaceInfo defaultFaceInfo = new BeautyFaceInfo(0, 1.0f, null, null);
    private MaterialSelectListener beautyListener;
    /**
     * Time in ms of the last send from either notify method; setting it to 0 lets the next send
     * pass the 100 ms check.
     */
    private long lastNotifyTime;
    /**
     * Tab last requested through setBeautyTab, recorded even when listener is null and no views
     * change.
     */
    private boolean beautyTabSelected;

    public static RecorderBeautyFragment newInstance() {
        return new RecorderBeautyFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_recorder_beauty;
    }

    /**
     * Registering this listener makes ll_root clickable, so taps on empty panel space end here and
     * do not reach views behind the panel.
     */
    private static void onRootClick(View v) {
        // 空白区域点击，不处理
    }

    /**
     * Binds the views and listeners, then selects beauty mode. It reads beauty and faceInfo as
     * they are at this point, so values passed to setBeautyParams or setBeautyValues later do not
     * move the bars.
     */
    @Override
    public void initView(View view) {
        findView(R.id.ll_root).setOnClickListener(RecorderBeautyFragment::onRootClick);

        menuGroup = findView(R.id.rg_beauty);
        contrastButton = findView(R.id.btnContrast);
        tvBeauty = findView(R.id.tv_beauty);
        tvFive = findView(R.id.tv_five);

        tvBeauty.setOnClickListener(this::onBeautyTabClick);
        tvFive.setOnClickListener(this::onShapeTabClick);

        // A touch listener rather than a click listener, so press and release can be handled
        // separately.
        contrastButton.setOnTouchListener(this::onContrastTouch);

        findView(R.id.iv_sure).setOnClickListener(this::onSureClick);

        seekBar = findView(R.id.seekbar);
        seekBar.setVisibility(View.VISIBLE);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags send values; the mode buttons, reset and init move bars with
                // setProgress, which reports fromUser false, so this guard skips those moves.
                if (fromUser) {
                    // Maps progress to 0..1, and the added 0.0f makes the division floating point:
                    // with max 100, progress 30 gives 0.3.
                    float value = progress / (seekBar.getMax() + 0.0f);
                    if (currentMode == 1) {
                        beauty = value;
                    } else if (currentMode == 2) {
                        whitening = value;
                    } else if (currentMode == 3) {
                        ruddy = value;
                    } else if (currentMode == 4) {
                        // Detail is stored as value minus 0.5 so the middle of the bar means 0:
                        // progress 30 of 100 gives -0.2. onDetailClick adds the 0.5 back when it
                        // places the bar.
                        detail = value - 0.5f;
                    } else if (currentMode == 5) {
                        bigEye = value;
                    } else if (currentMode == 6) {
                        faceLift = value;
                    }

                    // Modes 5 and 6 belong to onFaceChanged; modes 1 to 4 make up the SkinBeauty.
                    if (currentMode == 5 || currentMode == 6) {
                        notifyFaceInfo();
                    } else {
                        notifySkinBeauty();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value where the finger lifts is sent at once, even within 100 ms of the last.
                lastNotifyTime = 0L;
                // Recomputes from the final progress; fromUser is passed as true so the guard
                // above lets it through.
                onProgressChanged(seekBar, seekBar.getProgress(), true);
            }
        });

        findView(R.id.iv_reset).setOnClickListener(this::onResetClick);

        // Each mode button sets currentMode and moves the shared bar to that field's stored value,
        // without sending anything.
        findView(R.id.btn_beauty).setOnClickListener(this::onBeautyButtonClick);
        findView(R.id.btn_whitening).setOnClickListener(this::onWhiteningClick);
        findView(R.id.btn_ruddy).setOnClickListener(this::onRuddyClick);
        findView(R.id.btn_detail).setOnClickListener(this::onDetailClick);
        findView(R.id.btn_big_eye).setOnClickListener(this::onBigEyeClick);
        findView(R.id.btn_face_lift).setOnClickListener(this::onFaceLiftClick);

        // 默认选中美颜1
        currentMode = 1;
        RadioButton beautyButton = findView(R.id.btn_beauty);
        // Posted to the view's message queue, so the check and the posted syncBeautyProgress run
        // after initView returns.
        beautyButton.post(() -> checkBeautyButton(beautyButton));
        seekBar.post(this::syncBeautyProgress);

        // rg_menu's checked id decides which single face bar is visible.
        RadioGroup menu = findView(R.id.rg_menu);
        menu.setOnCheckedChangeListener(this::onMenuChecked);

        // Has to run before any setBeautyTab(false) call, because that branch uses faceLiftBar,
        // which is assigned here.
        initFaceSeekBars();

        // Opens on the skin tab; if no EditCallback is known yet, this only records the choice in
        // beautyTabSelected.
        setBeautyTab(true);
    }

    /**
     * Hides all fourteen face bars, then shows the one linked to the checked button id.
     * foreheadBar has no button in this chain, so it stays hidden, and an id that matches none
     * leaves every bar hidden.
     */
    private void showFaceBar(int id) {
        faceLiftBar.setVisibility(View.GONE);
        chinWidthBar.setVisibility(View.GONE);
        chinHeightBar.setVisibility(View.GONE);
        foreheadBar.setVisibility(View.GONE);
        noseWidthBar.setVisibility(View.GONE);
        noseHeightBar.setVisibility(View.GONE);
        smileBar.setVisibility(View.GONE);
        eyeTiltBar.setVisibility(View.GONE);
        eyeDistanceBar.setVisibility(View.GONE);
        eyeWidthBar.setVisibility(View.GONE);
        eyeHeightBar.setVisibility(View.GONE);
        mouthUpperBar.setVisibility(View.GONE);
        mouthLowerBar.setVisibility(View.GONE);
        mouthWidthBar.setVisibility(View.GONE);
        if (id == R.id.btn_beauty_shape) {
            faceLiftBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_chin_width) {
            chinWidthBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_chin_height) {
            chinHeightBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_nose_width) {
            noseWidthBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_nose_height) {
            noseHeightBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_smile) {
            smileBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_tilt) {
            eyeTiltBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_distance) {
            eyeDistanceBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_width) {
            eyeWidthBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_eye_height) {
            eyeHeightBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_mouth_upper) {
            mouthUpperBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_mouth_lower) {
            mouthLowerBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_beauty_mouth_width) {
            mouthWidthBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switches between the skin tab and the shape tab. The flag is stored first, and the method
     * returns before touching any view while listener is null.
     */
    private void setBeautyTab(boolean beauty) {
        beautyTabSelected = beauty;
        if (listener == null) {
            return;
        }
        if (beauty) {
            findView(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            findView(R.id.ll_beauty).setVisibility(View.VISIBLE);
            findView(R.id.ll_five).setVisibility(View.GONE);
            findView(R.id.hsv_senses).setVisibility(View.GONE);
            // Returning to the skin tab always starts at beauty, whatever mode was active before.
            currentMode = 1;
            RadioButton beautyButton = findView(R.id.btn_beauty);
            beautyButton.post(() -> checkBeautyTab(beautyButton));
            // Posted like the button check, so the bar is set from the value beauty holds when the
            // queue reaches it.
            seekBar.post(this::restoreBeautyProgress);
            menuGroup.check(R.id.tv_beauty);
        } else {
            findView(R.id.hsv_beauty).setVisibility(View.GONE);
            findView(R.id.ll_beauty).setVisibility(View.GONE);
            findView(R.id.hsv_senses).setVisibility(View.VISIBLE);
            findView(R.id.ll_five).setVisibility(View.VISIBLE);
            RadioButton shapeButton = findView(R.id.btn_beauty_shape);
            shapeButton.post(() -> checkShapeButton(shapeButton));
            // Shown directly rather than waiting for the posted check, so a face bar is visible at
            // once.
            faceLiftBar.setVisibility(View.VISIBLE);
            menuGroup.check(R.id.tv_five);
        }
    }

    /**
     * Passes confirmation to the host through onSure and always returns 0; the sure button reaches
     * this through onSureClick.
     */
    @Override
    public int onConfirm() {
        if (listener != null) {
            listener.onSure();
        }
        return 0;
    }

    /**
     * Uses the host as listener when it implements EditCallback; otherwise the listener from
     * setListener, if any, stays.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof EditCallback) {
            listener = (EditCallback) context;
        }
    }

    /**
     * Receives every value this panel sends; while it is null, sends still update lastNotifyTime
     * but reach no one.
     */
    public void setBeautyListener(MaterialSelectListener materialSelectListener) {
        this.beautyListener = materialSelectListener;
    }

    /**
     * Refills the cached SkinBeauty through getSkinBeauty and sends it.
     */
    private void notifySkinBeauty() {
        // Calls within 100 ms of the last sent notification are dropped, not deferred; the bars'
        // onStopTrackingTouch sends the value where a drag ends. The timestamp is shared with
        // notifyFaceInfo, so either method's send holds off the other.
        if ((System.currentTimeMillis() - lastNotifyTime) < 100L) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        if (beautyListener != null) {
            beautyListener.onSkinChanged(getSkinBeauty());
        }
    }

    /**
     * Applies the same 100 ms rule as notifySkinBeauty and shares its timestamp. It passes the
     * faceInfo object itself, so the listener gets the instance the bars keep writing into.
     */
    private void notifyFaceInfo() {
        if ((System.currentTimeMillis() - lastNotifyTime) < 100L) {
            return;
        }
        lastNotifyTime = System.currentTimeMillis();
        if (beautyListener != null) {
            beautyListener.onFaceChanged(bigEye, faceLift, faceInfo);
        }
    }

    /** The value where a face bar's drag ends is sent at once, even within 100 ms of the last. */
    private void notifyFaceInfoOnRelease() {
        // With the timestamp at 0, the current time minus it is far above 100, so the next check
        // passes.
        lastNotifyTime = 0L;
        notifyFaceInfo();
    }

    /**
     * Beauty, whitening and ruddy default to 0.5; detail (neutral on its shifted scale), bigEye and
     * faceLift default to 0.
     */
    private void resetBeautyValues() {
        beauty = 0.5f;
        whitening = 0.5f;
        ruddy = 0.5f;
        detail = 0f;
        bigEye = 0f;
        faceLift = 0f;
    }

    /**
     * Writes the four skin fields into the single cached SkinBeauty. The beauty argument given to
     * the constructor is overwritten by setBeauty right after, so the setters alone decide the
     * values.
     */
    private VisualFilterConfig.SkinBeauty getSkinBeauty() {
        if (skinBeauty == null) {
            skinBeauty = new VisualFilterConfig.SkinBeauty(beauty);
        }
        skinBeauty.setBeauty(beauty);
        skinBeauty.setWhitening(whitening);
        skinBeauty.setRuddy(ruddy);
        skinBeauty.setBeautyDetail(detail);
        return skinBeauty;
    }

    /**
     * Binds the fourteen face bars, gives each a left value of 0.5 and a listener, then places
     * them from faceInfo. Each listener maps progress to -1..1 around the middle of the bar and
     * writes one faceInfo field; drags follow the 100 ms rule, and the release value is sent at
     * once.
     */
    private void initFaceSeekBars() {
        faceLiftBar = findView(R.id.bar_face_shape);
        chinWidthBar = findView(R.id.bar_chin_w);
        chinHeightBar = findView(R.id.bar_chin_h);
        foreheadBar = findView(R.id.bar_forehead);
        noseWidthBar = findView(R.id.bar_nose_w);
        noseHeightBar = findView(R.id.bar_nose_h);
        smileBar = findView(R.id.bar_smile);
        eyeTiltBar = findView(R.id.eye_tilt);
        eyeDistanceBar = findView(R.id.eye_distance);
        eyeWidthBar = findView(R.id.eye_size_w);
        eyeHeightBar = findView(R.id.eye_size_h);
        mouthUpperBar = findView(R.id.mouth_upper);
        mouthLowerBar = findView(R.id.mouth_lower);
        mouthWidthBar = findView(R.id.mouth_width);

        faceLiftBar.setLeftValue(0.5f);
        chinWidthBar.setLeftValue(0.5f);
        chinHeightBar.setLeftValue(0.5f);
        foreheadBar.setLeftValue(0.5f);
        noseWidthBar.setLeftValue(0.5f);
        noseHeightBar.setLeftValue(0.5f);
        smileBar.setLeftValue(0.5f);
        eyeTiltBar.setLeftValue(0.5f);
        eyeDistanceBar.setLeftValue(0.5f);
        eyeWidthBar.setLeftValue(0.5f);
        eyeHeightBar.setLeftValue(0.5f);
        mouthUpperBar.setLeftValue(0.5f);
        mouthLowerBar.setLeftValue(0.5f);
        mouthWidthBar.setLeftValue(0.5f);

        faceLiftBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    // With max 100, range is 50: progress 75 gives (75 - 50) / 50 = 0.5, progress
                    // 20 gives (20 - 50) / 50 = -0.6, and progress 50 gives 0.
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setFaceLift(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Sends the value where the drag ends, without the 100 ms check.
                notifyFaceInfoOnRelease();
            }
        });

        // Same mapping and release handling as faceLiftBar, written into chin width.
        chinWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setChinWidth(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into chin height.
        chinHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setChinHeight(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });

        // Same mapping, written into forehead.
        foreheadBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setForehead(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });

        // Same mapping, written into nose width.
        noseWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setNoseWidth(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into nose height.
        noseHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setNoseHeight(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });

        // Same mapping, written into smile.
        smileBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setSmile(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });

        // Same mapping, written into eye tilt.
        eyeTiltBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setEyeTilt(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into eye distance.
        eyeDistanceBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setEyeDistance(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into eye width.
        eyeWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setEyeWidth(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into eye height.
        eyeHeightBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setEyeHeight(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });

        // Same mapping, written into upper mouth.
        mouthUpperBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setMouthUpper(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into lower mouth.
        mouthLowerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setMouthLower(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });
        // Same mapping, written into mouth width.
        mouthWidthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    float range = seekBar.getMax() * 0.5f;
                    float value;
                    if (progress > range) {
                        value = (progress - range) / (seekBar.getMax() - range);
                    } else {
                        value = (progress - range) / range;
                    }
                    faceInfo.setMouthWidth(value);
                    notifyFaceInfo();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                notifyFaceInfoOnRelease();
            }
        });

        // Runs after the listeners are attached; its setProgress calls report fromUser false, so
        // no values are sent during setup.
        initFaceBarProgress();
    }

    private void onBeautyTabClick(View v) {
        setBeautyTab(true);
    }

    /**
     * Moves the shared bar to bigEye, and the int cast drops any fraction: 0.333 with max 100
     * gives 33.3, placed at 33.
     */
    private void onBigEyeClick(View v) {
        currentMode = 5;
        seekBar.setProgress((int) (bigEye * seekBar.getMax()));
    }

    private void onFaceLiftClick(View v) {
        currentMode = 6;
        seekBar.setProgress((int) (faceLift * seekBar.getMax()));
    }

    private static void checkBeautyButton(RadioButton button) {
        button.setChecked(true);
    }

    /**
     * Posted from initView so the bar shows the beauty value once the queue reaches it.
     */
    private void syncBeautyProgress() {
        seekBar.setProgress((int) (beauty * seekBar.getMax()));
    }

    /**
     * Called for every check change in rg_menu, and showFaceBar picks the bar to show from the
     * checked id.
     */
    private void onMenuChecked(RadioGroup group, int checkedId) {
        showFaceBar(checkedId);
    }

    private void onShapeTabClick(View v) {
        setBeautyTab(false);
    }

    /**
     * A press saves and clears every value, and release or cancel restores them. Both clear
     * lastNotifyTime so the skin send is not dropped after a recent drag. Returning true consumes
     * the gesture, which the view needs in order to keep receiving events up to ACTION_UP.
     */
    private boolean onContrastTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastNotifyTime = 0L;
            beginContrast();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            lastNotifyTime = 0L;
            endContrast();
        }
        return true;
    }

    private void onSureClick(View v) {
        onConfirm();
    }

    /**
     * 重置美颜和美型为初始状态
     */
    private void onResetClick(View v) {
        // After the defaults are restored, only the active mode's field is placed on the shared
        // bar; in mode 4, detail 0 becomes (0 + 0.5) * 100 = 50 with max 100.
        resetBeautyValues();
        if (currentMode == 1) {
            seekBar.setProgress((int) (beauty * seekBar.getMax()));
        } else if (currentMode == 2) {
            seekBar.setProgress((int) (whitening * seekBar.getMax()));
        } else if (currentMode == 3) {
            seekBar.setProgress((int) (ruddy * seekBar.getMax()));
        } else if (currentMode == 4) {
            seekBar.setProgress((int) ((detail + 0.5f) * seekBar.getMax()));
        } else if (currentMode == 5) {
            seekBar.setProgress((int) (bigEye * seekBar.getMax()));
        } else if (currentMode == 6) {
            seekBar.setProgress((int) (faceLift * seekBar.getMax()));
        }
        // reset() changes the face values, and updateFaceBars then moves the fourteen bars to
        // match them.
        if (faceInfo != null) {
            faceInfo.reset();
            updateFaceBars();
        }
        // The skin send can still be dropped if another send came within 100 ms; the face send
        // after it clears the timestamp, so it always goes out.
        notifySkinBeauty();
        notifyFaceInfoOnRelease();
    }

    /**
     * Reverses the listeners' mapping with the midpoint fixed at 50: positive values scale by max
     * minus 50 and negative ones by 50. With max 100, 0.5 gives 50 + 0.5 * 50 = 75 and -0.6 gives
     * 50 - 30 = 20. The chinHeightBar check returns early until initFaceSeekBars has assigned the
     * bars.
     */
    private void updateFaceBars() {
        if (chinHeightBar == null || faceInfo == null) {
            return;
        }
        if (faceInfo.getFaceLift() >= 0) {
            faceLiftBar.setProgress((int) (50.0f + (faceInfo.getFaceLift()) * (faceLiftBar.getMax() - 50.0f)));
        } else {
            faceLiftBar.setProgress((int) (50.0f + (faceInfo.getFaceLift()) * 50.0f));
        }
        if (faceInfo.getChinWidth() >= 0) {
            chinWidthBar.setProgress((int) (50.0f + (faceInfo.getChinWidth()) * (chinWidthBar.getMax() - 50.0f)));
        } else {
            chinWidthBar.setProgress((int) (50.0f + (faceInfo.getChinWidth()) * 50.0f));
        }
        if (faceInfo.getChinHeight() >= 0) {
            chinHeightBar.setProgress((int) (50.0f + (faceInfo.getChinHeight()) * (chinHeightBar.getMax() - 50.0f)));
        } else {
            chinHeightBar.setProgress((int) (50.0f + (faceInfo.getChinHeight()) * 50.0f));
        }
        if (faceInfo.getForehead() >= 0) {
            foreheadBar.setProgress((int) (50.0f + (faceInfo.getForehead()) * (foreheadBar.getMax() - 50.0f)));
        } else {
            foreheadBar.setProgress((int) (50.0f + (faceInfo.getForehead()) * 50.0f));
        }
        if (faceInfo.getNoseWidth() >= 0) {
            noseWidthBar.setProgress((int) (50.0f + (faceInfo.getNoseWidth()) * (noseWidthBar.getMax() - 50.0f)));
        } else {
            noseWidthBar.setProgress((int) (50.0f + (faceInfo.getNoseWidth()) * 50.0f));
        }
        if (faceInfo.getNoseHeight() >= 0) {
            noseHeightBar.setProgress((int) (50.0f + (faceInfo.getNoseHeight()) * (noseHeightBar.getMax() - 50.0f)));
        } else {
            noseHeightBar.setProgress((int) (50.0f + (faceInfo.getNoseHeight()) * 50.0f));
        }
        if (faceInfo.getSmile() >= 0) {
            smileBar.setProgress((int) (50.0f + (faceInfo.getSmile()) * (smileBar.getMax() - 50.0f)));
        } else {
            smileBar.setProgress((int) (50.0f + (faceInfo.getSmile()) * 50.0f));
        }
        if (faceInfo.getEyeTilt() >= 0) {
            eyeTiltBar.setProgress((int) (50.0f + (faceInfo.getEyeTilt()) * (eyeTiltBar.getMax() - 50.0f)));
        } else {
            eyeTiltBar.setProgress((int) (50.0f + (faceInfo.getEyeTilt()) * 50.0f));
        }
        if (faceInfo.getEyeDistance() >= 0) {
            eyeDistanceBar.setProgress((int) (50.0f + (faceInfo.getEyeDistance()) * (eyeDistanceBar.getMax() - 50.0f)));
        } else {
            eyeDistanceBar.setProgress((int) (50.0f + (faceInfo.getEyeDistance()) * 50.0f));
        }
        if (faceInfo.getEyeWidth() >= 0) {
            eyeWidthBar.setProgress((int) (50.0f + (faceInfo.getEyeWidth()) * (eyeWidthBar.getMax() - 50.0f)));
        } else {
            eyeWidthBar.setProgress((int) (50.0f + (faceInfo.getEyeWidth()) * 50.0f));
        }
        if (faceInfo.getEyeHeight() >= 0) {
            eyeHeightBar.setProgress((int) (50.0f + (faceInfo.getEyeHeight()) * (eyeHeightBar.getMax() - 50.0f)));
        } else {
            eyeHeightBar.setProgress((int) (50.0f + (faceInfo.getEyeHeight()) * 50.0f));
        }
        if (faceInfo.getMouthUpper() >= 0) {
            mouthUpperBar.setProgress((int) (50.0f + (faceInfo.getMouthUpper()) * (mouthUpperBar.getMax() - 50.0f)));
        } else {
            mouthUpperBar.setProgress((int) (50.0f + (faceInfo.getMouthUpper()) * 50.0f));
        }
        if (faceInfo.getMouthLower() >= 0) {
            mouthLowerBar.setProgress((int) (50.0f + (faceInfo.getMouthLower()) * (mouthLowerBar.getMax() - 50.0f)));
        } else {
            mouthLowerBar.setProgress((int) (50.0f + (faceInfo.getMouthLower()) * 50.0f));
        }
        if (faceInfo.getMouthWidth() >= 0) {
            mouthWidthBar.setProgress((int) (50.0f + (faceInfo.getMouthWidth()) * (mouthWidthBar.getMax() - 50.0f)));
        } else {
            mouthWidthBar.setProgress((int) (50.0f + (faceInfo.getMouthWidth()) * 50.0f));
        }
    }

    /**
     * Like the other mode buttons, this only sets the mode and the bar; the next user drag sends
     * the value.
     */
    private void onBeautyButtonClick(View v) {
        currentMode = 1;
        seekBar.setProgress((int) (beauty * seekBar.getMax()));
    }

    private void onWhiteningClick(View v) {
        currentMode = 2;
        seekBar.setProgress((int) (whitening * seekBar.getMax()));
    }

    private void onRuddyClick(View v) {
        currentMode = 3;
        seekBar.setProgress((int) (ruddy * seekBar.getMax()));
    }

    /**
     * Adds 0.5 back to the stored detail before placing the bar: detail 0.25 shows at 0.75 * 100 =
     * 75.
     */
    private void onDetailClick(View v) {
        currentMode = 4;
        seekBar.setProgress((int) ((detail + 0.5f) * seekBar.getMax()));
    }

    /**
     * Same as checkBeautyButton; setBeautyTab posts it.
     */
    private static void checkBeautyTab(RadioButton button) {
        button.setChecked(true);
    }

    /**
     * Same as syncBeautyProgress; setBeautyTab posts it.
     */
    private void restoreBeautyProgress() {
        seekBar.setProgress((int) (beauty * seekBar.getMax()));
    }

    /**
     * Posted by setBeautyTab(false) to select the face-lift button.
     */
    private static void checkShapeButton(RadioButton button) {
        button.setChecked(true);
    }

    /**
     * Saves the face shape in defaultFaceInfo and the six floats in the saved fields, then resets
     * faceInfo and zeroes the floats with clearBeautyValues instead of the 0.5 defaults. No bar is
     * moved, so the bars keep showing the saved values during the press.
     */
    private void beginContrast() {
        defaultFaceInfo.setFaceInfo(faceInfo);
        savedBeauty = beauty;
        savedWhitening = whitening;
        savedRuddy = ruddy;
        savedDetail = detail;
        savedBigEye = bigEye;
        savedFaceLift = faceLift;
        faceInfo.reset();
        clearBeautyValues();
        notifySkinBeauty();
        // The skin send just set the timestamp, so the face send has to clear it again to go out.
        notifyFaceInfoOnRelease();
    }

    /**
     * Puts the six floats and the face shape back and sends both; the bars never moved during the
     * press, so they already match these values.
     */
    private void endContrast() {
        beauty = savedBeauty;
        whitening = savedWhitening;
        ruddy = savedRuddy;
        detail = savedDetail;
        bigEye = savedBigEye;
        faceLift = savedFaceLift;
        // Reads back what beginContrast stored in defaultFaceInfo.
        faceInfo.setFaceInfo(defaultFaceInfo);
        notifySkinBeauty();
        notifyFaceInfoOnRelease();
    }

    /**
     * Like updateFaceBars, but the midpoint is half of faceLiftBar's max, and that one value
     * serves all fourteen bars. With max 100 it matches updateFaceBars: -1 gives 50 - 50 = 0, 1
     * gives 50 + 50 = 100, and 0 gives 50.
     */
    private void initFaceBarProgress() {
        if (chinHeightBar == null || faceInfo == null) {
            return;
        }
        float range = faceLiftBar.getMax() * 0.5f;
        if (faceInfo.getFaceLift() >= 0) {
            faceLiftBar.setProgress((int) (range + (faceInfo.getFaceLift()) * (faceLiftBar.getMax() - range)));
        } else {
            faceLiftBar.setProgress((int) (range + (faceInfo.getFaceLift()) * range));
        }
        if (faceInfo.getChinWidth() >= 0) {
            chinWidthBar.setProgress((int) (range + (faceInfo.getChinWidth()) * (chinWidthBar.getMax() - range)));
        } else {
            chinWidthBar.setProgress((int) (range + (faceInfo.getChinWidth()) * range));
        }
        if (faceInfo.getChinHeight() >= 0) {
            chinHeightBar.setProgress((int) (range + (faceInfo.getChinHeight()) * (chinHeightBar.getMax() - range)));
        } else {
            chinHeightBar.setProgress((int) (range + (faceInfo.getChinHeight()) * range));
        }
        if (faceInfo.getForehead() >= 0) {
            foreheadBar.setProgress((int) (range + (faceInfo.getForehead()) * (foreheadBar.getMax() - range)));
        } else {
            foreheadBar.setProgress((int) (range + (faceInfo.getForehead()) * range));
        }
        if (faceInfo.getNoseWidth() >= 0) {
            noseWidthBar.setProgress((int) (range + (faceInfo.getNoseWidth()) * (noseWidthBar.getMax() - range)));
        } else {
            noseWidthBar.setProgress((int) (range + (faceInfo.getNoseWidth()) * range));
        }
        if (faceInfo.getNoseHeight() >= 0) {
            noseHeightBar.setProgress((int) (range + (faceInfo.getNoseHeight()) * (noseHeightBar.getMax() - range)));
        } else {
            noseHeightBar.setProgress((int) (range + (faceInfo.getNoseHeight()) * range));
        }
        if (faceInfo.getSmile() >= 0) {
            smileBar.setProgress((int) (range + (faceInfo.getSmile()) * (smileBar.getMax() - range)));
        } else {
            smileBar.setProgress((int) (range + (faceInfo.getSmile()) * range));
        }
        if (faceInfo.getEyeTilt() >= 0) {
            eyeTiltBar.setProgress((int) (range + (faceInfo.getEyeTilt()) * (eyeTiltBar.getMax() - range)));
        } else {
            eyeTiltBar.setProgress((int) (range + (faceInfo.getEyeTilt()) * range));
        }
        if (faceInfo.getEyeDistance() >= 0) {
            eyeDistanceBar.setProgress((int) (range + (faceInfo.getEyeDistance()) * (eyeDistanceBar.getMax() - range)));
        } else {
            eyeDistanceBar.setProgress((int) (range + (faceInfo.getEyeDistance()) * range));
        }
        if (faceInfo.getEyeWidth() >= 0) {
            eyeWidthBar.setProgress((int) (range + (faceInfo.getEyeWidth()) * (eyeWidthBar.getMax() - range)));
        } else {
            eyeWidthBar.setProgress((int) (range + (faceInfo.getEyeWidth()) * range));
        }
        if (faceInfo.getEyeHeight() >= 0) {
            eyeHeightBar.setProgress((int) (range + (faceInfo.getEyeHeight()) * (eyeHeightBar.getMax() - range)));
        } else {
            eyeHeightBar.setProgress((int) (range + (faceInfo.getEyeHeight()) * range));
        }
        if (faceInfo.getMouthUpper() >= 0) {
            mouthUpperBar.setProgress((int) (range + (faceInfo.getMouthUpper()) * (mouthUpperBar.getMax() - range)));
        } else {
            mouthUpperBar.setProgress((int) (range + (faceInfo.getMouthUpper()) * range));
        }
        if (faceInfo.getMouthLower() >= 0) {
            mouthLowerBar.setProgress((int) (range + (faceInfo.getMouthLower()) * (mouthLowerBar.getMax() - range)));
        } else {
            mouthLowerBar.setProgress((int) (range + (faceInfo.getMouthLower()) * range));
        }
        if (faceInfo.getMouthWidth() >= 0) {
            mouthWidthBar.setProgress((int) (range + (faceInfo.getMouthWidth()) * (mouthWidthBar.getMax() - range)));
        } else {
            mouthWidthBar.setProgress((int) (range + (faceInfo.getMouthWidth()) * range));
        }
    }

    /**
     * Zeroes all six floats, including beauty, whitening and ruddy, whose reset defaults are 0.5;
     * only beginContrast calls it.
     */
    private void clearBeautyValues() {
        beauty = 0f;
        whitening = 0f;
        ruddy = 0f;
        detail = 0f;
        bigEye = 0f;
        faceLift = 0f;
    }

    /**
     * Stores the four values as given, without moving the bar or sending anything. The bar shows
     * detail as detail + 0.5, so callers pass detail on the shifted -0.5..0.5 scale.
     */
    public void setBeautyValues(float beauty, float whitening, float ruddy, float detail) {
        this.beauty = beauty;
        this.whitening = whitening;
        this.ruddy = ruddy;
        this.detail = detail;
    }

    /** The values the panel opens with: big eye, face lift, the face shape and the skin (each may be null). */
    public void setBeautyParams(float bigEye, float faceLift, BeautyFaceInfo faceInfo, VisualFilterConfig.SkinBeauty skin) {
        // A non-null faceInfo replaces the field by reference, so the caller's object is the one
        // the bars later write into and notifyFaceInfo sends.
        this.bigEye = bigEye;
        this.faceLift = faceLift;
        if (faceInfo != null) this.faceInfo = faceInfo;
        // Goes through setBeautyValues, so the skin's detail is stored as it is, on the shifted
        // scale the shared bar expects.
        if (skin != null) setBeautyValues(skin.getBeauty(), skin.getWhitening(), skin.getRuddy(), skin.getBeautyDetail());
    }

    /**
     * Receives skin changes and face-shape changes separately; a change within a drag may be
     * skipped by the 100 ms rule, the value where the drag ends is not.
     */
    public interface MaterialSelectListener {
        /**
         * Receives the one cached SkinBeauty instance, refilled before each call.
         */
        void onSkinChanged(VisualFilterConfig.SkinBeauty skin);

        /**
         * bigEye and faceLift come from the shared bar's modes 5 and 6; beautyFaceInfo is the
         * fragment's own faceInfo object.
         */
        void onFaceChanged(float bigEye, float faceLift, BeautyFaceInfo beautyFaceInfo);
    }

    /**
     * Can be called before attach; onAttach replaces this listener when the host implements
     * EditCallback.
     */
    public void setListener(EditCallback listener) {
        this.listener = listener;
    }
}
