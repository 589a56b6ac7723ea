/*
 * Lays out and paints a social-post card (banner, author avatar and name, text, media, location,
 * publish time, likes and comments) on a Canvas, in a design space 600 units wide. The private
 * height helpers compute each block's height from momentsData and the shared textDrawable. draw
 * reuses those helpers to place later blocks and to size the likes and comments panel. draw also
 * records each region's rectangle in public fields and sets crop areas on the media objects;
 * findRectById reads those rectangles back. All text is measured and painted through textDrawable,
 * which updateLineInfos rebuilds; the constructor runs it, and the wrap widths it sets for likes
 * and comments change only when it runs again.
 */
package com.dalmeren.moments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.dalmeren.ui.R;
import com.valnero.animation.MediaCropInfo;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.MomentsTextDrawable;

import java.util.ArrayList;

public class MomentsCardRenderer {
    public MomentsTextDrawable textDrawable;
    private Paint durationPaint;
    /**
     * Placeholder icons decoded in initResources: addBgBitmap for an empty banner, the two header
     * bitmaps for a missing avatar in the banner and beside the post, addPicBitmap for an empty
     * media cell.
     */
    public Bitmap addBgBitmap, addHeaderBitmap, addHeaderBitmap2, addPicBitmap;
    public Paint fillPaint;
    public Paint hintPaint;
    public Bitmap locationIcon;
    private Bitmap volumeIcon;
    private Bitmap hideIcon;

    private Context context;
    /**
     * Source of all content; draw reads it on every call and writes crop areas back into its
     * MediaCropInfo objects.
     */
    public MomentsInfo momentsData;
    /**
     * Line infos handed to textDrawable; when the list already exists, updateLineInfos clears and
     * refills it instead of replacing it.
     */
    public ArrayList<LineInfo> lineInfos;

    /**
     * Region rectangles written by draw in design units: the canvas scale and draw's offset are
     * not applied, but topOffset is. They are null until the first draw. bannerRect, hideRect,
     * headerRect and nickName0Rect are reassigned only while showBanner is true; volumeRect and
     * videoDurationRect are cleared at the start of every draw.
     */
    public RectF bannerRect;
    public RectF nickName0Rect;
    public RectF headerRect;
    public RectF nickName1Rect;
    public RectF textContentRect;
    public RectF addPicRect;
    public RectF locationRect;
    public RectF locationTextRect;
    public RectF volumeRect;
    public RectF hideRect;
    public RectF videoDurationRect;
    public RectF publishTimeRect;
    public RectF zanRect;
    public RectF commentRect;
    /**
     * 0 draws the background, the media bitmaps, the add-picture placeholders and the banner's
     * hide and volume icons; any other value skips these, and picListHeight then reserves no
     * placeholder cell.
     */
    public int previewMode = 0;
    public RectF avatarRect;

    /**
     * Set on the canvas at the start of draw so that scaled bitmaps are filtered and edges are
     * anti-aliased; the first argument 0 clears no flags.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    /**
     * Resources and textDrawable are created here, so every measuring method can be used as soon
     * as construction returns.
     */
    public MomentsCardRenderer(Context context, MomentsInfo momentsData) {
        this.context = context;
        this.momentsData = momentsData;
        initResources();
    }

    /**
     * Sums the post body below topOffset: a 50 top margin (the avatar and name are drawn 50 down),
     * then media, nickname, text, location and publish time, with 10 between them and 30 at the
     * end. Example: media 348, nickname 30, text 60, location 29 and time 24 give
     * 50+348+30+10+60+10+29+10+24+30 = 601.
     */
    private int measureContentHeight() {
        LineInfo nickName1LineInfo = momentsData.getNickName1LineInfo();
        LineInfo textContentLineInfo = momentsData.getTextContentLineInfo();
        int height = 50;
        height += picListHeight();
        height += textDrawable.getBounds(nickName1LineInfo).height();
        height += 10;
        height += textDrawable.getBounds(textContentLineInfo).height();
        height += 10;
        height += locationHeight();
        height += 10;
        height += publishTimeHeight();
        height += 10 + 20;
        return height;
    }

    /**
     * An empty location string takes no height. Otherwise the height is at least 29, the height of
     * the icon draw paints beside the text, so a 24-tall line yields 29 and a 40-tall line yields
     * 40.
     */
    private int locationHeight() {
        LineInfo locationTextLineInfo = momentsData.getLocationTextLineInfo();
        if (TextUtils.isEmpty(locationTextLineInfo.getStr())) {
            return 0;
        }
        Rect bounds = textDrawable.getBounds(locationTextLineInfo);
        int time = bounds.height() > 29 ? bounds.height() : 29;

        return time;
    }

    /**
     * Height of the media block, which is 464 wide in every layout. With no media, previewMode 0
     * reserves 150 for the add-picture square and any other mode reserves nothing.
     */
    private int picListHeight() {
        ArrayList<MediaCropInfo> picList = momentsData.getPicList();
        MediaCropInfo videoInfo = momentsData.getVideoCropInfo();

        if (picList.size() == 0 && videoInfo == null) {
            if (previewMode == 0) {
                return 150;
            } else {
                return 0;
            }
        }

        // A video takes precedence over pictures. A landscape crop is scaled to 464 wide, so
        // 800x600 gives 600*464/800 = 348; a square or portrait crop is 464 tall. A null crop rect
        // gives 0.
        if (videoInfo != null) {
            Rect rect = videoInfo.getCropRect();
            if (rect == null) {
                return 0;
            }
            int w = rect.width();
            int h = rect.height();
            if (w > h) {
                h = h * 464 / w;
            } else {
                h = 464;
            }
            return h;
        } else if (picList.size() == 1) {
            Rect rect = picList.get(0).getCropRect();
            int w = rect.width();
            int h = rect.height();
            if (w > h) {
                h = h * 464 / w;
            } else {
                h = 464;
            }
            return h;
        } else {
            int gap;
            int cellHeight;
            // Two to four pictures use a 2-column grid of 225 cells with 14 gaps, and five or more
            // use a 3-column grid of 150 cells with 7 gaps. Both span 464 (2*225+14 and
            // 3*150+2*7).
            if (picList.size() < 5) {
                cellHeight = 225;
                gap = 14;
            } else {
                cellHeight = 150;
                gap = 7;
            }

            int rows;
            if (picList.size() < 5) {
                // previewMode 0 counts one extra cell for the add-picture placeholder that draw
                // appends, so 4 pictures need ceil(5/2) = 3 rows instead of 2.
                if (previewMode == 0) {
                    rows = (int) Math.ceil((picList.size() + 1) / 2.0f);
                } else {
                    rows = (int) Math.ceil(picList.size() / 2.0f);
                }
            } else if (picList.size() < 9) {
                if (previewMode == 0) {
                    rows = (int) Math.ceil((picList.size() + 1) / 3.0f);
                } else {
                    rows = (int) Math.ceil(picList.size() / 3.0f);
                }
            } else {
                // Nine or more pictures get no placeholder cell; draw appends the placeholder only
                // below nine.
                rows = (int) Math.ceil(picList.size() / 3.0f);
            }

            // Rows plus the gaps between them: 3 rows of 150 give 3*150 + 2*7 = 464, and 3 rows of
            // 225 give 3*225 + 2*14 = 703.
            return rows * cellHeight + (rows - 1) * gap;
        }

    }

    /**
     * Height of the comment section of the bottom panel. A null or empty list gives 0, even in
     * nickname-only mode; 28 is the 14 padding draw leaves above and below.
     */
    private int commentsHeight() {
        ArrayList<CommentInfo> commentInfos = momentsData.getCommentInfos();
        if (commentInfos == null || commentInfos.isEmpty()) {
            return 0;
        }

        // Nickname-only mode draws all comments as the single commentLineInfo, so only that line's
        // height counts.
        if (momentsData.isCommentOnlyShowNickname()) {
            LineInfo commentLineInfo = momentsData.getCommentLineInfo();
            return 28 + textDrawable.getBounds(commentLineInfo).height();
        } else {
            // Each row takes the larger of 51 (the avatar size draw uses) and nickname + 5 +
            // content, with 14 between rows. Three short comments give 28 + 3*51 + 2*14 = 209.
            // draw advances its rows by the same rule.
            int totalHeight = 28;
            for (int i = 0; i < commentInfos.size(); i++) {
                int rows = 0;
                rows += textDrawable.getBounds(commentInfos.get(i).getNickNameLineInfo()).height();
                rows += 5;
                rows += textDrawable.getBounds(commentInfos.get(i).getContentLineInfo()).height();
                if (rows > 51) {
                    totalHeight += rows;
                } else {
                    totalHeight += 51;
                }
            }
            totalHeight += (commentInfos.size() - 1) * 14;
            return totalHeight;
        }
    }

    private int publishTimeHeight() {
        LineInfo lineInfo = momentsData.getPublishTimeTextLineInfo();
        if (TextUtils.isEmpty(lineInfo.getStr())) {
            return 0;
        }
        return textDrawable.getBounds(lineInfo).height();
    }

    /**
     * Start of the post body: paddingTop, plus the 353-tall banner when showBanner is set.
     * paddingTop 40 with a banner gives 393, and the cast drops any fraction.
     */
    private int topOffset() {
        int topOffset = 0;
        if (momentsData.showBanner) {
            topOffset = (int) momentsData.paddingTop + 353;
        } else {
            topOffset = (int) momentsData.paddingTop;
        }
        return topOffset;
    }

    /**
     * Height of the likes section. The first entry alone picks the mode: a non-empty nickname
     * means the names form one text line (its height plus 28 padding); otherwise a header path
     * means an avatar grid; an entry with neither gives 0.
     */
    private int zanHeight() {
        ArrayList<ZanUserInfo> zanNameList = momentsData.getZanNameList();
        if (zanNameList == null || zanNameList.isEmpty()) {
            return 0;
        }

        if (!TextUtils.isEmpty(zanNameList.get(0).getNickName())) {
            LineInfo zanNameListLineInfo = momentsData.getZanNameListLineInfo();
            return 28 + textDrawable.getBounds(zanNameListLineInfo).height();
        }

        if (!TextUtils.isEmpty(zanNameList.get(0).getHeaderPath())) {

            // The avatar grid has 9 per row, rows 51 tall and 8 between rows, and draw steps by 59
            // = 51+8. Ten likes give ceil(10/9) = 2 rows and 28 + 2*51 + 8 = 138.
            int rows = (int) Math.ceil(zanNameList.size() * 1.0f / 9);
            int colHeight = 51;
            int gapHeight = 8;

            int h = 28 + rows * colHeight + gapHeight * (rows - 1);

            return h;
        }

        return 0;
    }

    /**
     * Full card height in design units: banner and padding, post body, 10, then likes and
     * comments. The helpers are called afresh, so the result reflects the current data and
     * textDrawable.
     */
    public int totalHeight() {
        return topOffset() + measureContentHeight() + 10 + zanHeight() + commentsHeight();
    }

    /**
     * Scales the canvas so its width is 600 design units, then shifts everything except the
     * background by offset. The helper heights place the media, location and bottom panel. Every
     * rectangle and crop area it records is in unscrolled design units. Each save is paired with a
     * restore, so the matrix and clip are back to their entry state on return.
     */
    public void draw(Canvas canvas, float offset) {
        canvas.setDrawFilter(drawFilter);

        canvas.save();

        // Example: a 1080-wide canvas gives scale 1.8; if it is 1920 tall, designHeight =
        // 1920*600/1080 ≈ 1066.7, the visible height in design units.
        float scale = canvas.getWidth() / 600.0f;
        canvas.scale(scale, scale);
        float designHeight = canvas.getHeight() * 600.0f / canvas.getWidth();

        //背景
        if (previewMode == 0) {
            // The background fills the visible area, not the card. It is drawn before the offset
            // translation, so it does not scroll, and its area is recorded as that fixed viewport.
            // A crop info without a bitmap falls back to bgColor.
            if (momentsData.bgCropInfo != null && momentsData.bgCropInfo.getBitmap() != null) {
                canvas.drawBitmap(momentsData.bgCropInfo.getBitmap(), momentsData.bgCropInfo.getCropRect(),
                        new RectF(0, 0, 600, designHeight), null);
                momentsData.bgCropInfo.setArea(new RectF(0, 0, 600, designHeight));
            } else if (!TextUtils.isEmpty(momentsData.bgColor)) {
                canvas.drawColor(Color.parseColor(momentsData.bgColor));
            }
        }

        // Everything after this moves with offset, but the rectangles stored below leave offset
        // out.
        canvas.translate(0, offset);

        videoDurationRect = null;
        volumeRect = null;

        MediaCropInfo bannerInfo = momentsData.getBannerCropInfo();
        MediaCropInfo headerInfo = momentsData.getHeaderCropInfo();
        MediaCropInfo videoInfo = momentsData.getVideoCropInfo();
        ArrayList<MediaCropInfo> picList = momentsData.getPicList();
        LineInfo nickName0LineInfo = momentsData.getNickName0LineInfo();
        LineInfo nickName1LineInfo = momentsData.getNickName1LineInfo();
        LineInfo textContentLineInfo = momentsData.getTextContentLineInfo();

        LineInfo locationTextLineInfo = momentsData.getLocationTextLineInfo();
        LineInfo publishTimeTextLineInfo = momentsData.getPublishTimeTextLineInfo();

        LineInfo zanNameListLineInfo = momentsData.getZanNameListLineInfo();
        LineInfo commentLineInfo = momentsData.getCommentLineInfo();
        ArrayList<CommentInfo> commentInfos = momentsData.getCommentInfos();
        ArrayList<ZanUserInfo> zanNameList = momentsData.getZanNameList();

        fillPaint.setColor(Color.parseColor("#FFFFFF"));

        int topOffset = topOffset();

        if (momentsData.showBanner) {
            // The banner runs from paddingTop down to topOffset: 353 tall and full width.
            bannerRect = new RectF(0, momentsData.paddingTop, 600, topOffset);
            RectF area = bannerRect;
            if (bannerInfo != null) {
                bannerInfo.setArea(area);
            }

            //图片、视频
            if (bannerInfo == null) {
                //绘制bannerInfo背景
                fillPaint.setColor(Color.parseColor("#7F000000"));
                // With no banner media, a translucent fill, the add icon and a centred hint are
                // drawn; this branch does not check previewMode.
                canvas.drawRect(new RectF(0, momentsData.paddingTop, 600, topOffset), fillPaint);

                canvas.save();
                canvas.translate(280, 113 + momentsData.paddingTop);
                Rect src = new Rect(0, 0, addBgBitmap.getWidth(),
                        addBgBitmap.getHeight());
                RectF dst = new RectF(0, 0, 39, 36);
                canvas.drawBitmap(addBgBitmap, src, dst, null);
                canvas.restore();

                //+新增图片或视频
                canvas.save();
                canvas.translate(300, 164 + momentsData.paddingTop);
                Paint.FontMetricsInt fm = hintPaint.getFontMetricsInt();
                // hintPaint centres text horizontally on x=300. Subtracting half of bottom+top
                // from 14 puts the text's vertical middle 14 below the translated origin.
                canvas.drawText("添加图片或视频", 0, 14 - (fm.bottom + fm.top) / 2, hintPaint);
                canvas.restore();
            } else {
                if (previewMode == 0) {
                    canvas.save();
                    canvas.clipRect(bannerRect);
                    canvas.drawBitmap(bannerInfo.getBitmap(), bannerInfo.getCropRect(), bannerRect, null);
                    canvas.restore();
                }
            }

            // Only a video banner (isPic false) shows the volume icon at the top right. Its
            // duration, to one decimal, is right-aligned to the icon's right edge and drawn 30
            // below it.
            if (previewMode == 0 && bannerInfo != null && !bannerInfo.isPic()) {
                volumeRect = new RectF(530, momentsData.paddingTop + 30,
                        580, momentsData.paddingTop + 80);
                Bitmap b = volumeIcon;
                Rect src = new Rect(0, 0, volumeIcon.getWidth(), volumeIcon.getHeight());

                canvas.drawBitmap(b, src, volumeRect, null);

                String time = "时长：" + String.format("%.1f", bannerInfo.getVideoDurationS()) + "秒";
                canvas.drawText(time, volumeRect.right, volumeRect.bottom + 30, durationPaint);
            } else {
                volumeRect = null;
            }

            // The hide icon sits left of the volume slot with a 30 gap. It is drawn whenever
            // previewMode is 0, whatever media the banner holds.
            if (previewMode == 0) {
                hideRect = new RectF(450, momentsData.paddingTop + 30,
                        500, momentsData.paddingTop + 80);

                Bitmap b = hideIcon;
                Rect src = new Rect(0, 0, hideIcon.getWidth(), hideIcon.getHeight());

                canvas.drawBitmap(b, src, hideRect, null);
            } else {
                hideRect = null;
            }
        }

        if (momentsData.showBanner) {
            //头像
            canvas.save();
            // The rounded 115 square overlaps the banner's lower edge: it runs from 256 to 371
            // below paddingTop, past the banner's 353.
            canvas.translate(464, 256 + momentsData.paddingTop);
            Path path = new Path();
            RectF rect = new RectF(0, 0, 115, 115);
            path.addRoundRect(rect, 10, 10, Path.Direction.CW);
            canvas.clipPath(path);

            if (headerInfo == null) {
                Rect src = new Rect(0, 0, addHeaderBitmap.getWidth(), addHeaderBitmap.getHeight());
                canvas.drawBitmap(addHeaderBitmap, src, rect, null);
            } else {
                if (previewMode == 0) {
                    canvas.drawBitmap(headerInfo.getBitmap(), headerInfo.getCropRect(), rect, null);
                }
            }
            this.headerRect = new RectF(464, 256 + momentsData.paddingTop, 464 + 115, 256 + momentsData.paddingTop + 115);

            canvas.restore();

            //昵称

            canvas.save();
            Rect rect1 = textDrawable.getBounds(nickName0LineInfo);
            // The banner nickname is right-aligned to x=446, 18 left of the avatar, so its
            // measured width sets its left edge.
            canvas.translate(446 - rect1.width(), 269 + momentsData.paddingTop);
            textDrawable.draw(canvas, nickName0LineInfo);

            this.nickName0Rect = new RectF(446 - rect1.width(), 269 + momentsData.paddingTop,
                    446, 269 + momentsData.paddingTop + rect1.height());
            canvas.restore();
        }

        //头像
        canvas.save();
        // The post body is drawn relative to topOffset from here, and stored rectangles add
        // topOffset back.
        canvas.translate(0, topOffset);
        //头像
        canvas.save();
        canvas.translate(22, 50);
        RectF avatarArea = new RectF(0, 0, 77, 77);
        Path avatarPath = new Path();
        avatarPath.addRoundRect(avatarArea, 15, 15, Path.Direction.CW);
        // The placeholder avatar is drawn whenever there is no header media, regardless of
        // previewMode.
        this.avatarRect = new RectF(22, 50 + topOffset, 22 + 77, 50 + topOffset + 77);
        canvas.clipPath(avatarPath);

        if (headerInfo == null) {
            Rect src = new Rect(0, 0, addHeaderBitmap2.getWidth(), addHeaderBitmap2.getHeight());
            canvas.drawBitmap(addHeaderBitmap2, src, avatarArea, null);
        } else {
            if (previewMode == 0)
                canvas.drawBitmap(headerInfo.getBitmap(), headerInfo.getCropRect(), avatarArea, null);
        }
        canvas.restore();

        //昵称
        canvas.save();
        canvas.translate(116, 50);
        // textDrawable.draw paints the line and returns its size, which both moves the pen and
        // fills the stored rectangles. The name column starts at 116, right of the 77-wide avatar
        // at 22.
        RectF rect1 = textDrawable.draw(canvas, nickName1LineInfo);
        this.nickName1Rect = new RectF(116, 50 + topOffset, 116 + rect1.width(), 50 + topOffset + rect1.height());
        // The pen moves down by each block's height plus 10, so every later block's position
        // depends on the ones above it.
        canvas.translate(0, nickName1Rect.height() + 10);
        //内容
        RectF rect2 = textDrawable.draw(canvas, textContentLineInfo);
        this.textContentRect = new RectF(nickName1Rect.left, nickName1Rect.bottom + 10,
                nickName1Rect.left + rect2.width(), nickName1Rect.bottom + 10 + rect2.height());
        canvas.translate(0, textContentRect.height() + 10);

        // With no media, only previewMode 0 shows the 151 add-picture square; otherwise addPicRect
        // is cleared so no rectangle from an earlier draw remains.
        if (picList.isEmpty() && videoInfo == null) {
            if (previewMode == 0) {
                Rect src = new Rect(0, 0, addPicBitmap.getWidth(), addPicBitmap.getHeight());
                RectF dst = new RectF(0, 0, 151, 151);
                canvas.drawBitmap(addPicBitmap, src, dst, null);
                this.addPicRect = new RectF(textContentRect.left, textContentRect.bottom + 10,
                        textContentRect.left + dst.width(), textContentRect.bottom + 10 + dst.height());
            } else {
                this.addPicRect = null;
            }
        } else {
            if (videoInfo != null) {
                this.addPicRect = null;

                // The video crop is fitted into 464: 1920x1080 gives h = 1080*464/1920 = 261 and w
                // = 464, and a portrait 720x1280 gives w = 720*464/1280 = 261 and h = 464.
                Rect rect = videoInfo.getCropRect();
                int w = rect.width();
                int h = rect.height();
                if (w > h) {
                    h = h * 464 / w;
                    w = 464;
                } else {
                    w = w * 464 / h;
                    h = 464;
                }

                RectF area = new RectF(0, 0, w, h);
                // area is relative to the pen; area2 is the same box in stored coordinates,
                // shifted to the text block's left edge and to 10 below its bottom.
                RectF area2 = new RectF(area.left + textContentRect.left,
                        area.top + textContentRect.bottom + 10,
                        area.right + textContentRect.left,
                        area.bottom + textContentRect.bottom + 10);
                videoInfo.setArea(area2);
                if (previewMode == 0) {

                    // Cut-to-grid shows the media as nine rounded 150 tiles at a 157 step (150
                    // plus a 7 gap), spanning 2*157+150 = 464. The whole image is drawn into area
                    // nine times, each time clipped to one tile.
                    if (videoInfo.isCut2Grid()) {
                        for (int index = 0; index < 9; index++) {
                            int row = index / 3;
                            int col = index % 3;

                            Path _path = new Path();
                            RectF _rect = new RectF(0 + col * 157, 0 + row * 157, 150 + col * 157, 150 + row * 157);
                            _path.addRoundRect(_rect, 10, 10, Path.Direction.CW);
                            canvas.save();
                            canvas.clipPath(_path);
                            canvas.drawBitmap(videoInfo.getBitmap(), videoInfo.getCropRect(), area, null);
                            canvas.restore();
                        }
                    } else {
                        Path path1 = new Path();
                        path1.addRoundRect(area, 10, 10, Path.Direction.CW);
                        canvas.save();
                        canvas.clipPath(path1);
                        canvas.drawBitmap(videoInfo.getBitmap(), videoInfo.getCropRect(), area, null);
                        canvas.restore();
                    }

                    Bitmap b = volumeIcon;
                    Rect src = new Rect(0, 0, volumeIcon.getWidth(), volumeIcon.getHeight());
                    // The icon is drawn in pen coordinates, while videoDurationRect stores the
                    // same 50 square in stored coordinates.
                    RectF dst = new RectF(area.right - 70, area.top + 30, area.right - 20, area.top + 80);

                    canvas.drawBitmap(b, src, dst, null);

                    this.videoDurationRect = new RectF(area2.right - 70, area2.top + 30,
                            area2.right - 20, area2.top + 80);

                    String time = "时长：" + String.format("%.1f", videoInfo.getVideoDurationS()) + "秒";
                    canvas.drawText(time, dst.right, dst.bottom + 30, durationPaint);

                }
            } else if (picList.size() == 1) {
                MediaCropInfo cropInfo = picList.get(0);
                Rect rect = cropInfo.getCropRect();
                int w = rect.width();
                int h = rect.height();
                if (w > h) {
                    h = h * 464 / w;
                    w = 464;
                } else {
                    w = w * 464 / h;
                    h = 464;
                }

                RectF area = new RectF(0, 0, w, h);
                if (previewMode == 0) {

                    if (cropInfo.isCut2Grid()) {
                        for (int index = 0; index < 9; index++) {
                            int row = index / 3;
                            int col = index % 3;

                            Path _path = new Path();
                            RectF _rect = new RectF(0 + col * 157, 0 + row * 157, 150 + col * 157, 150 + row * 157);
                            _path.addRoundRect(_rect, 10, 10, Path.Direction.CW);
                            canvas.save();
                            canvas.clipPath(_path);
                            canvas.drawBitmap(cropInfo.getBitmap(), cropInfo.getCropRect(), area, null);
                            canvas.restore();
                        }
                    } else {
                        Path path1 = new Path();
                        path1.addRoundRect(area, 10, 10, Path.Direction.CW);
                        canvas.save();
                        canvas.clipPath(path1);
                        canvas.drawBitmap(cropInfo.getBitmap(), cropInfo.getCropRect(), area, null);
                        canvas.restore();
                    }
                }

                // The crop area is set even when previewMode skips the bitmap, so the layout is
                // recorded in either mode.
                cropInfo.setArea(new RectF(area.left + textContentRect.left,
                        area.top + textContentRect.bottom + 10,
                        area.right + textContentRect.left,
                        area.bottom + textContentRect.bottom + 10));

                this.addPicRect = null;
            } else {
                int columns;
                int cellWidth;
                int gap;
                int cellHeight;
                // Columns, cell size and gap match picListHeight, so the drawn grid and the
                // measured height agree.
                if (picList.size() < 5) {
                    columns = 2;
                    cellWidth = 225;
                    cellHeight = 225;
                    gap = 14;
                } else {
                    columns = 3;
                    cellWidth = 150;
                    cellHeight = 150;
                    gap = 7;
                }

                for (int index = 0; index < picList.size(); index++) {
                    int row = index / columns;
                    int col = index % columns;

                    MediaCropInfo cropInfo = picList.get(index);
                    Rect rect = cropInfo.getCropRect();

                    // With 3 columns, the fifth picture (index 4) lands at row 1, col 1, so its
                    // box runs 157..307 on both axes.
                    RectF dst = new RectF(0 + col * (cellWidth + gap), 0 + row * (gap + cellHeight)
                            , cellWidth + col * (cellWidth + gap), cellHeight + row * (gap + cellHeight));

                    if (previewMode == 0) {
                        Path path1 = new Path();
                        path1.addRoundRect(dst, 10, 10, Path.Direction.CW);
                        canvas.save();
                        canvas.clipPath(path1);
                        canvas.drawBitmap(cropInfo.getBitmap(), rect, dst, null);
                        canvas.restore();
                    }

                    cropInfo.setArea(new RectF(dst.left + textContentRect.left,
                            dst.top + textContentRect.bottom + 10,
                            dst.right + textContentRect.left,
                            dst.bottom + textContentRect.bottom + 10));
                }

                // The placeholder takes the next free cell, at index picList.size(): 4 pictures in
                // 2 columns put it at row 2, col 0, with top 2*239 = 478. picListHeight counted
                // this cell.
                if (previewMode == 0 && picList.size() < 9) {

                    int row = picList.size() / columns;
                    int col = picList.size() % columns;

                    Rect src = new Rect(0, 0, addPicBitmap.getWidth(), addPicBitmap.getHeight());
                    RectF dst = new RectF(0 + col * (cellWidth + gap), 0 + row * (gap + cellHeight)
                            , cellWidth + col * (cellWidth + gap), cellHeight + row * (gap + cellHeight));
                    Path path1 = new Path();
                    path1.addRoundRect(dst, 10, 10, Path.Direction.CW);
                    canvas.save();
                    canvas.clipPath(path1);
                    canvas.drawBitmap(addPicBitmap, src, dst, null);
                    canvas.restore();

                    this.addPicRect = new RectF(textContentRect.left + dst.left, textContentRect.bottom + 10 + dst.top,
                            textContentRect.left + dst.right, textContentRect.bottom + 10 + dst.bottom);
                } else {
                    this.addPicRect = null;
                }
            }
        }

        //位置
        int picListHeight = picListHeight();
        // locationRect is the media block's box, 464 wide and picListHeight tall, directly under
        // the text; the location line is placed from its bottom.
        locationRect = new RectF(textContentRect.left, textContentRect.bottom + 10,
                textContentRect.left + 464, textContentRect.bottom + 10 + picListHeight);
        canvas.translate(0, locationRect.height());

        if (TextUtils.isEmpty(locationTextLineInfo.getStr())) {
            // An empty location leaves a zero-size rectangle at the media bottom, so the publish
            // time can be placed from it without a separate case.
            this.locationTextRect = new RectF(locationRect.left, locationRect.bottom,
                    locationRect.left, locationRect.bottom);
        } else {
            // The 10 gap is added only when a location line is drawn. The icon is 23x29, and the
            // text starts at 33, 10 after the icon.
            canvas.translate(0, 10);
            Rect src = new Rect(0, 0, locationIcon.getWidth(), locationIcon.getHeight());
            RectF dst = new RectF(0, 0, 23, 29);
            RectF dst2 = new RectF(dst);
            canvas.drawBitmap(locationIcon, src, dst2, null);

            canvas.save();
            canvas.translate(33, 0);
            RectF locationBounds = textDrawable.draw(canvas, locationTextLineInfo);
            // The height is the taller of icon and text, matching locationHeight's minimum of 29.
            this.locationTextRect = new RectF(locationRect.left, locationRect.bottom + 10,
                    locationRect.left + dst.width() + locationBounds.width(), locationRect.bottom + 10 + (dst.height() > locationBounds.height() ? dst.height() : locationBounds.height()));
            canvas.restore();
        }

        //发表时间

        if (TextUtils.isEmpty(publishTimeTextLineInfo.getStr())) {
            // An empty publish time still gets a rectangle, zero wide and 10 tall, below the
            // location.
            this.publishTimeRect = new RectF(locationTextRect.left, locationTextRect.bottom,
                    locationTextRect.left, locationTextRect.bottom + 10);
        } else {
            canvas.save();
            // The pen sits at the location line's top, so the location height plus 10 is added
            // here.
            canvas.translate(0, locationTextRect.height() + 10);
            RectF rect3 = textDrawable.draw(canvas, publishTimeTextLineInfo);
            this.publishTimeRect = new RectF(locationTextRect.left, locationTextRect.bottom + 10,
                    locationTextRect.left + rect3.width(), locationTextRect.bottom + 10 + rect3.height());
            canvas.restore();
        }


        // These two restores undo the name-column and topOffset translations, so the bottom panel
        // starts from the scrolled origin.
        canvas.restore();

        canvas.restore();

        //底部
        canvas.save();
        // The bottom panel is placed from measureContentHeight, not from where the pen ended
        // above.
        canvas.translate(0, measureContentHeight() + topOffset);

        //点赞
        boolean diffWidth = false;
        // showZanHeaders is true only when likes exist and the first one has a header path.
        // diffWidth widens the panel to 600 for an avatar grid or for per-comment rows.
        if (zanNameList != null && zanNameList.size() > 0) {
            if (!TextUtils.isEmpty(zanNameList.get(0).getHeaderPath())) {
                diffWidth = true;
            } else {
                diffWidth = false;
            }
        } else {
            diffWidth = false;
        }
        boolean showZanHeaders = diffWidth;

        if (commentInfos.size() > 0 && !momentsData.isCommentOnlyShowNickname()) {
            diffWidth = true;
        }

        float areaWidth = 600;
        float areaLeft = 0;
        // The narrow panel is indented to x=116, under the name column, and is 470 wide, ending at
        // 586 with 14 left over. The full panel sits at x=0 and is 600 wide. updateLineInfos sets
        // matching text widths.
        if (!diffWidth) {
            canvas.translate(116, 0);
            areaWidth = 470;
            areaLeft = 116;
        } else {
            canvas.translate(0, 0);
            areaWidth = 600;
            areaLeft = 0;
        }

        Paint paint;
        // The rounded clip stays active for the likes, divider and comments below, because they
        // are all inside the bottom panel's save.
        RectF area1 = new RectF(0, 0, areaWidth, zanHeight() + commentsHeight());
        Path path1 = new Path();
        path1.addRoundRect(area1, 10, 10, Path.Direction.CW);
        canvas.clipPath(path1);

        paint = new Paint();
        paint.setColor(Color.parseColor("#F7F7F7"));
        canvas.drawRect(area1, paint);

        canvas.save();
        canvas.translate(14, 14);
        textDrawable.draw(canvas, zanNameListLineInfo);
        canvas.restore();


        canvas.save();
        if (showZanHeaders) {
            // Avatars fill rows of 9 at a 59 step, starting 56 in. The tenth like (index 9) is at
            // row 1, col 0, with left 56 and top 73; the last column ends at 56 + 8*59 + 51 = 579.
            for (int index = 0; index < zanNameList.size(); index++) {
                int row = index / 9;
                int col = index % 9;

                float top = 14 + row * 59;
                float left = 56 + col * 59;
                Bitmap b = zanNameList.get(index).getHeaderBitmap(context);

                Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                RectF dst = new RectF(left, top, left + 51, top + 51);

                canvas.save();
                Path path = new Path();
                path.addRoundRect(dst, 5, 5, Path.Direction.CW);
                canvas.clipPath(path);
                canvas.drawBitmap(b, src, dst, null);
                canvas.restore();
            }
        }

        // zanRect and commentRect start at areaLeft and always end at 600. They are in unscrolled
        // design units with topOffset included.
        this.zanRect = new RectF(areaLeft, measureContentHeight() + topOffset,
                600, measureContentHeight() + topOffset + zanHeight());

        canvas.restore();

        if (zanNameList != null && zanNameList.size() > 0) {
            //分割线
            canvas.save();
            canvas.translate(0, zanHeight());
            paint = new Paint();
            paint.setColor(Color.parseColor("#DDDDDD"));
            // The divider at the bottom of the likes is inset 14 from each side of the panel.
            canvas.drawLine(14, 0, 14 + areaWidth - 28, 0, paint);
            canvas.restore();
        }

        //留言
        canvas.save();
        canvas.translate(0, zanHeight());

        // Nickname-only mode draws all comments as commentLineInfo. Full mode draws the icon line
        // at 14,14 and then one row per comment.
        if (momentsData.isCommentOnlyShowNickname()) {
            canvas.save();
            canvas.translate(14, 14);
            textDrawable.draw(canvas, commentLineInfo);
            canvas.restore();
        } else {
            if (commentInfos.size() > 0) {
                canvas.save();
                canvas.translate(14, 14);
                textDrawable.draw(canvas, momentsData.getCommentMessageIconLineInfo());
                canvas.restore();

                // top tracks the bottom of the current row's avatar. It starts at 14 and each row
                // first adds 51, so the first avatar spans 14..65.
                float top = 14;
                for (int index = 0; index < commentInfos.size(); index++) {
                    float size = 51;
                    top += size;

                    CommentInfo commentInfo = commentInfos.get(index);
                    Bitmap b = commentInfo.getHeaderBitmap(context);

                    Rect src = new Rect(0, 0, b.getWidth(), b.getHeight());
                    RectF dst = new RectF(56, top - size, 56 + size, top);

                    canvas.save();
                    Path path = new Path();
                    path.addRoundRect(dst, 5, 5, Path.Direction.CW);
                    canvas.clipPath(path);
                    canvas.drawBitmap(b, src, dst, null);
                    canvas.restore();

                    //昵称
                    canvas.save();
                    // The nickname and content start at x=121, 14 right of the avatar's edge at
                    // 107, and stack with 5 between them.
                    canvas.translate(121, top - size);
                    RectF bounds = textDrawable.draw(canvas, commentInfo.getNickNameLineInfo());
                    float y = top - size + bounds.height();
                    canvas.restore();

                    //留言内容
                    canvas.save();
                    canvas.translate(121, y + 5);
                    bounds = textDrawable.draw(canvas, commentInfo.getContentLineInfo());
                    y = y + 5 + bounds.height();

                    canvas.restore();

                    // The next row starts 14 below the text or the 51 avatar, whichever ends
                    // lower; commentsHeight uses the same rule.
                    if (y > top) {
                        top = y + 14;
                    } else {
                        top += 14;
                    }

                }
            }
        }

        this.commentRect = new RectF(areaLeft, measureContentHeight() + topOffset + zanHeight(),
                600, measureContentHeight() + topOffset + zanHeight() + commentsHeight());

        canvas.restore();

        canvas.restore();

        canvas.restore();
    }

    /**
     * Maps a LineInfo id to the rectangle draw last recorded for it. The seven text lines are
     * checked in order and the first match wins; an unmatched id, or a region not yet drawn, gives
     * null.
     */
    public RectF findRectById(String id) {
        if (TextUtils.equals(id, momentsData.nickName0LineInfo.getId())) {
            return nickName0Rect;
        }

        if (TextUtils.equals(id, momentsData.nickName1LineInfo.getId())) {
            return nickName1Rect;
        }

        if (TextUtils.equals(id, momentsData.textContentLineInfo.getId())) {
            return textContentRect;
        }

        if (TextUtils.equals(id, momentsData.locationTextLineInfo.getId())) {
            return locationTextRect;
        }

        if (TextUtils.equals(id, momentsData.publishTimeTextLineInfo.getId())) {
            return publishTimeRect;
        }

        // The likes-line id returns the whole likes area and the comment-line id the whole comment
        // area, not just their text.
        if (TextUtils.equals(id, momentsData.zanNameListLineInfo.getId())) {
            return zanRect;
        }

        if (TextUtils.equals(id, momentsData.commentLineInfo.getId())) {
            return commentRect;
        }

        return null;
    }

    /**
     * Called by the constructor. Creates the paints and decodes the icons, then builds lineInfos
     * and textDrawable; calling it again decodes fresh bitmaps and replaces the list.
     */
    public void initResources() {

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        hintPaint = new Paint();
        hintPaint.setColor(Color.parseColor("#BEBEBE"));
        hintPaint.setTextAlign(Paint.Align.CENTER);
        // Text sizes are in design units, because draw scales the canvas before using these
        // paints.
        hintPaint.setTextSize(20);

        durationPaint = new Paint();
        durationPaint.setColor(Color.parseColor("#FD4274"));
        // Right alignment makes the duration text end at the x passed to drawText, which is the
        // icon's right edge.
        durationPaint.setTextAlign(Paint.Align.RIGHT);
        durationPaint.setTextSize(25);

        addBgBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_addbg);
        addHeaderBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_addtouxiang);
        addHeaderBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_addtouxiang2);
        addPicBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_addpic);

        locationIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_dingwei);

        volumeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico_yinliang);

        hideIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_hide);

        lineInfos = new ArrayList<>();
        updateLineInfos();
    }

    /**
     * Refills lineInfos from momentsData, sets the wrap width of the likes and comment lines to
     * fit the bottom panel, then builds a new textDrawable over the list. Measurements taken
     * afterwards reflect the current data.
     */
    public void updateLineInfos() {
        if (lineInfos == null) {
            lineInfos = new ArrayList<>();
        } else {
            lineInfos.clear();
        }

        lineInfos.addAll(momentsData.getLineInfos(context));

        // Here diffWidth is the inverse of draw's flag. It is true for the narrow panel, meaning
        // no likes or a names-mode first like, unless full comment rows exist.
        boolean diffWidth = false;
        if (momentsData.getZanNameList() == null || momentsData.getZanNameList().size() <= 0) {
            diffWidth = true;
        } else {
            diffWidth = TextUtils.isEmpty(momentsData.getZanNameList().get(0).getHeaderPath());
        }
        if (momentsData.getCommentInfos() != null && momentsData.getCommentInfos().size() > 0 && !momentsData.isCommentOnlyShowNickname()) {
            diffWidth = false;
        }

        // Full-panel lines wrap at 572, which is 600 minus 14 padding on each side; the narrow 470
        // panel wraps at 450.
        if (!diffWidth) {
            momentsData.getZanNameListLineInfo().setSubLineMaxWidth(572);
            momentsData.getCommentLineInfo().setSubLineMaxWidth(572);
        } else {
            momentsData.getZanNameListLineInfo().setSubLineMaxWidth(450);
            momentsData.getCommentLineInfo().setSubLineMaxWidth(450);
        }

        textDrawable = new MomentsTextDrawable(context, lineInfos);
    }

    /**
     * Returns true when every media crop info that exists has a bitmap. Absent crop infos count as
     * ready, and a null picture list is skipped. Like and comment avatars are not checked here;
     * draw loads them through getHeaderBitmap.
     */
    public boolean isBitmapsReady() {
        MediaCropInfo cropInfo = momentsData.getBgCropInfo();
        if (cropInfo != null && cropInfo.getBitmap() == null) {
            return false;
        }

        cropInfo = momentsData.getBannerCropInfo();
        if (cropInfo != null && cropInfo.getBitmap() == null) {
            return false;
        }

        cropInfo = momentsData.getHeaderCropInfo();
        if (cropInfo != null && cropInfo.getBitmap() == null) {
            return false;
        }

        cropInfo = momentsData.getVideoCropInfo();
        if (cropInfo != null && cropInfo.getBitmap() == null) {
            return false;
        }

        ArrayList<MediaCropInfo> cropInfos = momentsData.getPicList();
        if (cropInfos != null) {
            for (MediaCropInfo item : cropInfos) {
                if (item.getBitmap() == null) {
                    return false;
                }
            }
        }
        return true;
    }
}
