package com.valnero.animation.captions;

import android.content.Context;

import com.valnero.animation.AnimationDrawable;
import com.valnero.animation.captions.handDrawAnimation.HandDrawAnimationCaptionStyleNew;
import com.valnero.animation.captions.lineRoll.MultiLineHandWriteCaptionStyle;
import com.valnero.animation.captions.lineRoll.MultiLineRollCaptionStyle;
import com.valnero.animation.data.LineInfo;
import com.valnero.animation.textstyles.TextAnimationStyle1;
import com.valnero.animation.textstyles.TextAnimationStyle10;
import com.valnero.animation.textstyles.TextAnimationStyle11;
import com.valnero.animation.textstyles.TextAnimationStyle2;
import com.valnero.animation.textstyles.TextAnimationStyle3;
import com.valnero.animation.textstyles.TextAnimationStyle4;
import com.valnero.animation.textstyles.TextAnimationStyle5;
import com.valnero.animation.textstyles.TextAnimationStyle6;
import com.valnero.animation.textstyles.TextAnimationStyle7;
import com.valnero.animation.textstyles.TextAnimationStyle8;
import com.valnero.animation.textstyles.TextAnimationStyle9;
import com.valnero.animation.textstyles.TextAnimationVerticalStyle;
import com.valnero.animation.textstyles.horizontal.HorizontalTextAnimationDrawable3New;
import com.valnero.animation.textstyles.horizontal.HorizontalTextAnimationDrawable5New;
import com.valnero.animation.textstyles.horizontal.HorizontalTextAnimationDrawable6New;
import com.valnero.animation.textstyles.horizontal.HorizontalTextAnimationDrawable7New;
import com.valnero.animation.textstyles.horizontal.TextAnimationHorizontalStyle;

import java.util.ArrayList;

/**
 * The caption animations by their type id (LineInfo.getAnimationType, the style list's "type"):
 * 0 the current line centred; 1 and 130 the same as karaoke (words change colour as they are
 * sung); 2 to 12 the numbered line-by-line entries (TextAnimationStyle1 to 11); 13 the current
 * line upright (vertical); 14 lines filling the screen page by page; 15 all lines, the current one
 * centred; 21 a title, the current line at its place; 131 all lines in a window rolling to the
 * current one; 41 the current line hand-written (with the line's gesture, if it has one); 132
 * lines hand-written one after another and kept.
 */
public class CaptionAnimationStyles {

    public static final int TYPE_NONE = 0;
    public static final int TYPE_KARAOKE = 1;
    public static final int TYPE_VERTICAL = 13;
    public static final int TYPE_PAGE = 14;
    public static final int TYPE_ALL_LINES = 15;
    public static final int TYPE_TITLE = 21;
    public static final int TYPE_HAND_WRITE = 41;
    public static final int TYPE_KARAOKE_2 = 130;
    public static final int TYPE_ROLL = 131;
    public static final int TYPE_HAND_DRAW = 132;

    /** True for a type that this engine draws. */
    public static boolean checkTextAnimationStyle(int type) {
        return (type >= TYPE_NONE && type <= TYPE_ALL_LINES) || type == TYPE_TITLE || type == TYPE_HAND_WRITE
                || (type >= TYPE_KARAOKE_2 && type <= TYPE_HAND_DRAW);
    }

    /** The hand-written types, which draw their line with a gesture. */
    public static boolean isHandWriteAnimation(int type) {
        return type == TYPE_HAND_WRITE || type == TYPE_HAND_DRAW;
    }

    /** The types that repeat in a loop (with LineInfo.getCircleAnimationPeriod); none here yet. */
    public static boolean isCircleAnimation(int type) {
        return false;
    }

    private static CaptionStyle horizontal(Context context, ArrayList<LineInfo> lineInfos, int drawable) {
        return new TextAnimationHorizontalStyle(context, lineInfos) {
            @Override
            protected AnimationDrawable createAnimationDrawable() {
                switch (drawable) {
                    case 3:
                        return new HorizontalTextAnimationDrawable3New(mContext, mLineInfos);
                    case 6:
                        return new HorizontalTextAnimationDrawable6New(mContext, mLineInfos);
                    case 7:
                        return new HorizontalTextAnimationDrawable7New(mContext, mLineInfos);
                    default:
                        return new HorizontalTextAnimationDrawable5New(mContext, mLineInfos);
                }
            }
        };
    }

    /**
     * A style for the lines, its drawables built. A type this engine does not draw falls back to
     * the plain current line.
     *
     * @param vertical lay the lines out upright
     */
    public static CaptionStyle getCaptionStyle(Context context, int type, ArrayList<LineInfo> lineInfos,
                                               boolean vertical) {
        CaptionStyle style;
        if (vertical || type == TYPE_VERTICAL) {
            style = new TextAnimationVerticalStyle(context, lineInfos) {
                @Override
                protected AnimationDrawable createAnimationDrawable() {
                    return new HorizontalTextAnimationDrawable5New(mContext, mLineInfos);
                }
            };
        } else {
            switch (type) {
                case 2: style = new TextAnimationStyle1(context, lineInfos); break;
                case 3: style = new TextAnimationStyle2(context, lineInfos); break;
                case 4: style = new TextAnimationStyle3(context, lineInfos); break;
                case 5: style = new TextAnimationStyle4(context, lineInfos); break;
                case 6: style = new TextAnimationStyle5(context, lineInfos); break;
                case 7: style = new TextAnimationStyle6(context, lineInfos); break;
                case 8: style = new TextAnimationStyle7(context, lineInfos); break;
                case 9: style = new TextAnimationStyle8(context, lineInfos); break;
                case 10: style = new TextAnimationStyle9(context, lineInfos); break;
                case 11: style = new TextAnimationStyle10(context, lineInfos); break;
                case 12: style = new TextAnimationStyle11(context, lineInfos); break;
                case TYPE_TITLE: style = horizontal(context, lineInfos, 3); break;
                case TYPE_PAGE: style = horizontal(context, lineInfos, 7); break;
                case TYPE_ALL_LINES: style = horizontal(context, lineInfos, 6); break;
                case TYPE_ROLL: style = new MultiLineRollCaptionStyle(context, lineInfos); break;
                case TYPE_HAND_WRITE: style = new HandDrawAnimationCaptionStyleNew(context, lineInfos); break;
                case TYPE_HAND_DRAW: style = new MultiLineHandWriteCaptionStyle(context, lineInfos); break;
                default: style = horizontal(context, lineInfos, 5); break;
            }
        }
        if (lineInfos != null && (type == TYPE_KARAOKE || type == TYPE_KARAOKE_2)) {
            for (LineInfo lineInfo : lineInfos) {
                lineInfo.setKaraoke(true);
            }
        }
        style.initAnimation();
        return style;
    }
}
