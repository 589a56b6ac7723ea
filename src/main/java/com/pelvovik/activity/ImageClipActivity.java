/*
 * Lets the user crop an image passed in by path, then returns the crop as a temporary PNG path.
 * onCreate binds the views, wires the clicks and loads the bitmap from the intent. Sizing that
 * depends on layout is posted until the container has been measured. The image view is scaled to
 * fit the container, and its displayed width (clipViewWidth) is the state that export uses to map
 * CutView's frame back to bitmap pixels. Ratio buttons reset CutView and give it a width/height
 * ratio; mode 1 instead fixes the ratio from the intent's width and height and hides the ratio
 * bar.
 */
package com.pelvovik.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.ui.CutView;
import com.vecore.base.lib.utils.StatusBarUtil;
import com.vecore.exception.InvalidArgumentException;
import com.vecore.models.MediaObject;
import com.vecore.utils.MiscUtils;

import app.media.PathUtils2;
import app.media.BitmapSaver;

public class ImageClipActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private RelativeLayout clipContainer;
    private RelativeLayout titleLayout;
    private ImageView clipImage;
    private RelativeLayout ratioLayout;
    private LinearLayout freeRatioLayout;
    private ImageView freeRatioIcon;
    private LinearLayout ratio11Layout;
    private ImageView ratio11Icon;
    private LinearLayout ratio169Layout;
    private ImageView ratio169Icon;
    private LinearLayout ratio916Layout;
    private ImageView ratio916Icon;
    private LinearLayout ratio43Layout;
    private ImageView ratio43Icon;
    private LinearLayout ratio34Layout;
    private ImageView ratio34Icon;
    private LinearLayout ratio32Layout;
    private ImageView ratio32Icon;
    private LinearLayout ratio23Layout;
    private ImageView ratio23Icon;
    private TextView exportButton;
    private Bitmap sourceBitmap;
    private CutView cutView;
    private String imagePath;
    private int imageWidth;
    private int imageHeight;
    private int clipViewWidth;
    /**
     * Read from the "bili" extra. Any value other than 1, including 0 when the extra is absent,
     * shows the ratio bar.
     */
    private int proportionMode = 0; //1-按传入宽高的固定比例

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_activity_image_clip);
        // init must run first because setClickListeners and loadImageFromIntent both use the view
        // fields it assigns.
        init();
        setClickListeners();
        loadImageFromIntent();
    }


    /**
     * 裁剪图片
     *
     * @param imgPath 图片路径
     */
    public static Intent createIntent(Context context, String imgPath) {
        // Only the path is set here, so width, height and bili read back as 0 and the screen opens
        // in the selectable-ratio mode.
        Intent intent = new Intent(context, ImageClipActivity.class);
        intent.putExtra("imgPath", imgPath);
        return intent;
    }

    public void loadImageFromIntent()
    {
        // The translucent status bar is applied only on API 23 and above.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setTranslucentStatus(this, true);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            imagePath = bundle.getString("imgPath");
            imageWidth = bundle.getInt("width");
            imageHeight = bundle.getInt("height");
            proportionMode = bundle.getInt("bili");

            // Both branches try two loaders but in opposite order: fixed mode tries the Uri loader
            // first, and free mode decodes the file first.
            if (proportionMode == 1) { //固定比例，隐藏比例布局
                ratioLayout.setVisibility(View.GONE);
                sourceBitmap = BitmapSaver.loadBitmap(this, Uri.parse(imagePath));
                if (sourceBitmap == null) {
                    sourceBitmap = BitmapFactory.decodeFile(imagePath);
                }
            } else {
                ratioLayout.setVisibility(View.VISIBLE);
                sourceBitmap = BitmapFactory.decodeFile(imagePath);
                if (sourceBitmap == null) {
                    sourceBitmap = BitmapSaver.loadBitmap(this, Uri.parse(imagePath));
                }
            }
            // If both loaders fail, nothing is fitted and sourceBitmap stays null, so export later
            // does nothing.
            if (sourceBitmap == null) return;
            // A side over 1920, such as a 4000x3000 image, makes MiscUtils reload the bitmap with
            // 1920 as its limit. If that throws, the large bitmap is kept.
            if (sourceBitmap.getWidth() > 1920 || sourceBitmap.getHeight() > 1920) {
                try {
                    sourceBitmap = MiscUtils.getBitmapByMedia(new MediaObject(imagePath), 1920);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            scheduleFitImage();
        }
    }

    /**
     * Sets every icon to its unselected drawable, so only the icon a click handler marks afterward
     * appears selected.
     */
    public void resetProportionIcons() {
        freeRatioIcon.setBackgroundResource(R.drawable.ic_proportion_free_n);
        ratio11Icon.setBackgroundResource(R.drawable.ic_proportion_1_1_n);
        ratio169Icon.setBackgroundResource(R.drawable.ic_proportion_16_9_n);
        ratio916Icon.setBackgroundResource(R.drawable.ic_proportion_9_16_n);
        ratio43Icon.setBackgroundResource(R.drawable.ic_proportion_4_3_n);
        ratio34Icon.setBackgroundResource(R.drawable.ic_proportion_3_4_n);
        ratio32Icon.setBackgroundResource(R.drawable.ic_proportion_3_2_n);
        ratio23Icon.setBackgroundResource(R.drawable.ic_proportion_2_3_n);
    }

    public void scheduleFitImage() {
        // Posting defers the fit until the container is laid out; before that, getWidth and
        // getHeight can still be 0.
        clipContainer.post(() -> fitImageToContainer());
    }

    private void fitImageToContainer() {
        int containerW = clipContainer.getWidth();
        int containerH = clipContainer.getHeight();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) clipImage.getLayoutParams();

        // Compares aspect ratios by cross-multiplying instead of dividing. For a 1000x2000 bitmap
        // in a 1080x1500 container, 2000*1080 = 2,160,000 exceeds 1000*1500 = 1,500,000. The image
        // is relatively taller, so the height becomes 1500 and the width 1000*1500/2000 = 750.
        if (sourceBitmap.getHeight() * containerW > sourceBitmap.getWidth() * containerH) {
            params.width = sourceBitmap.getWidth() * containerH / sourceBitmap.getHeight();
            params.height = containerH;
        } else {
            params.width = containerW;
            params.height = containerW * sourceBitmap.getHeight() / sourceBitmap.getWidth();
        }
        // Export divides the bitmap width by this to turn cut-frame coordinates into bitmap
        // pixels.
        clipViewWidth = params.width;
        clipImage.setLayoutParams(params);
        clipImage.setImageBitmap(sourceBitmap);
        // Posted so the ratio is applied after the layout pass that setLayoutParams requests.
        cutView.post(new Runnable() {
            @Override
            public void run() {
                if (proportionMode == 1) {  //固定比例：按传入的宽高比
                    // The fixed ratio is width divided by height, the same form the ratio buttons
                    // pass.
                    cutView.setIsTogether((float)imageWidth / imageHeight);
                }
            }
        });
    }

    /**
     * Looks up every view field; all the other methods rely on these references being set.
     */
    public void init()
    {
        closeButton = findViewById(R.id.img_close);
        clipContainer = findViewById(R.id.rl_clip);
        clipImage = findViewById(R.id.img_clip);
        cutView = findViewById(R.id.cut_view);
        exportButton = findViewById(R.id.btnExport);
        titleLayout = findViewById(R.id.rl_title);
        ratioLayout = findViewById(R.id.rl_bili);
        freeRatioLayout = findViewById(R.id.ll_ziyou);
        freeRatioIcon = findViewById(R.id.img_ziyou);
        ratio11Layout = findViewById(R.id.ll_1_1);
        ratio11Icon = findViewById(R.id.img_1_1);
        ratio169Layout = findViewById(R.id.ll_16_9);
        ratio169Icon = findViewById(R.id.img_16_9);
        ratio916Layout = findViewById(R.id.ll_9_16);
        ratio916Icon = findViewById(R.id.img_9_16);
        ratio43Layout = findViewById(R.id.ll_4_3);
        ratio43Icon = findViewById(R.id.img_4_3);
        ratio34Layout = findViewById(R.id.ll_3_4);
        ratio34Icon = findViewById(R.id.img_3_4);
        ratio32Layout = findViewById(R.id.ll_3_2);
        ratio32Icon = findViewById(R.id.img_3_2);
        ratio23Layout = findViewById(R.id.ll_2_3);
        ratio23Icon = findViewById(R.id.img_2_3);
    }

    /**
     * Every click goes to this activity's onClick, which tells the views apart by id.
     */
    public void setClickListeners()
    {
        closeButton.setOnClickListener(this);
        exportButton.setOnClickListener(this);
        freeRatioLayout.setOnClickListener(this);
        ratio11Layout.setOnClickListener(this);
        ratio169Layout.setOnClickListener(this);
        ratio916Layout.setOnClickListener(this);
        ratio43Layout.setOnClickListener(this);
        ratio34Layout.setOnClickListener(this);
        ratio32Layout.setOnClickListener(this);
        ratio23Layout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if (id == R.id.img_close) {
            finish();
        }
        else if (id == R.id.btnExport)
        {
            // With no bitmap loaded, export is ignored and the activity stays open.
            if (sourceBitmap == null) {
                return;
            }
            // 将裁剪框换算到原图尺寸
            float[] cutPosArr = cutView.getCutArr();
            // One factor serves both axes, because the fit keeps the bitmap's aspect ratio. For
            // example, a 1920-wide bitmap shown 960 wide gives a ratio of 2, so a cut left edge of
            // 100 maps to x = 200.
            float ratio = (float)sourceBitmap.getWidth() / clipViewWidth;
            // Entries 0 to 3 of the cut array are used as left, top, right and bottom, since width
            // and height are taken as differences.
            int screenClipX = (int)(cutPosArr[0] * ratio);
            int screenClipY = (int)(cutPosArr[1] * ratio);
            int screenClipWidth = (int)((cutPosArr[2]-cutPosArr[0]) * ratio);
            int screenClipHeight = (int)((cutPosArr[3]-cutPosArr[1]) * ratio);

            // Width and height are clamped to what remains right of x and below y, because
            // createBitmap rejects a region that passes the bitmap's edge.
            Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap, screenClipX, screenClipY, Math.min(sourceBitmap.getWidth() - screenClipX, screenClipWidth), Math.min(sourceBitmap.getHeight() - screenClipY, screenClipHeight), null, false);
            String tempImgPath = PathUtils2.getTempFilePath("clip", "png");
            BitmapSaver.saveBitmap(resultBitmap, tempImgPath, true);

            Intent resultIntent = new Intent();
            // The result is returned under the same "imgPath" key that the input path uses.
            resultIntent.putExtra("imgPath", tempImgPath);
            setResult(RESULT_OK, resultIntent);
            finish();

        }
        else if (id == R.id.ll_ziyou)
        {
            // Each ratio button runs the same steps: clear all icons, highlight its own,
            // reinitialize the cut view, then apply its constraint.
            resetProportionIcons();
            freeRatioIcon.setBackgroundResource(R.drawable.ic_proportion_free_selected);

            cutView.initParams();
            // Free ratio calls setScale(1) instead of setIsTogether, so no width/height ratio is
            // passed.
            cutView.setScale(1);
        }
        else if (id == R.id.ll_1_1)
        {
            resetProportionIcons();
            ratio11Icon.setBackgroundResource(R.drawable.ic_proportion_1_1_selected);

            cutView.initParams();
            cutView.setIsTogether(1);
        }
        else if (id == R.id.ll_16_9)
        {
            resetProportionIcons();
            ratio169Icon.setBackgroundResource(R.drawable.ic_proportion_16_9_selected);

            cutView.initParams();
            // Ratios are width over height, so 16:9 passes about 1.778.
            cutView.setIsTogether((float)(16.0/9));
        }
        else if (id == R.id.ll_9_16)
        {
            resetProportionIcons();
            ratio916Icon.setBackgroundResource(R.drawable.ic_proportion_9_16_selected);

            cutView.initParams();
            // 9:16 passes 0.5625, the inverse of 16:9.
            cutView.setIsTogether((float)(9.0/16));
        }
        else if (id == R.id.ll_4_3)
        {
            resetProportionIcons();
            ratio43Icon.setBackgroundResource(R.drawable.ic_proportion_4_3_selected);

            cutView.initParams();
            cutView.setIsTogether((float)(4.0/3));
        }
        else if (id == R.id.ll_3_4)
        {
            resetProportionIcons();
            ratio34Icon.setBackgroundResource(R.drawable.ic_proportion_3_4_selected);

            cutView.initParams();
            // 3:4 passes 0.75.
            cutView.setIsTogether((float)(3.0/4));
        }
        else if (id == R.id.ll_3_2)
        {
            resetProportionIcons();
            ratio32Icon.setBackgroundResource(R.drawable.ic_proportion_3_2_selected);

            cutView.initParams();
            cutView.setIsTogether((float)(3.0/2));
        }
        else if (id == R.id.ll_2_3)
        {
            resetProportionIcons();
            ratio23Icon.setBackgroundResource(R.drawable.ic_proportion_2_3_selected);

            cutView.initParams();
            // 2:3 passes about 0.667, the portrait inverse of the 3:2 button above.
            cutView.setIsTogether((float)(2.0/3));
        }
    }
}
