/*
 * Decodes images for the editor engine through one synchronized entry point chosen by an opcode: 1
 * reads the width, height and a rotation value without decoding pixels, 2 decodes a full bitmap,
 * and 3 recycles the bitmap from the last decode. The decode options and the three-int bounds
 * array are created once and then reused, so each bounds query overwrites the array handed out by
 * the previous one. The decoded bitmap stays referenced in lastBitmap until opcode 3 recycles it
 * or a later decode replaces the reference. openStream picks an app asset, a content URI or a
 * plain file path as the source.
 */
package editor.hooks;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;

import com.vecore.internal.editor.EnhanceVideoEditor;
import com.vecore.internal.editor.utils.EditorUtils;
import com.vecore.internal.editor.utils.EngineLog;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 封装了内部解码接口，可用来解码图片（不要保存），以下是返回值描述：
 * <li>1 : 读取图片尺寸，返回：int[3]，前两项为宽、高</li>
 * <li>2 : 图片加载解码，返回：Bitmap</li>
 * <li>3 : 释放上次解码的Bitmap</li>
 */
public class ImageLoader2 implements EnhanceVideoEditor.try_ {

    /**
     * Shared result of opcode 1: index 0 is the width, 1 the height and 2 the value from
     * EditorUtils.getRotation. The same array instance is returned on every successful query.
     */
    private int[] boundsBuffer;
    /**
     * The options persist between calls, so each path sets inSampleSize and inJustDecodeBounds
     * itself before decoding.
     */
    private BitmapFactory.Options decodeOptions;
    /**
     * Holds the bitmap from the last successful decode, which may be the ARGB_8888 copy made in
     * decodeBitmap.
     */
    private Bitmap lastBitmap;

    @Override
    public int a() {
        return 0;
    }

    /**
     * arg2 packs the sample size in its upper bits and a straight-alpha flag in bit 0. For
     * example, 5 gives sample size 2 with straight alpha, and 8 gives sample size 4 premultiplied.
     * Opcode 3 and unknown opcodes return null, and a non-String inData for opcodes 1 and 2 throws
     * ClassCastException at the cast.
     */
    @Override
    public synchronized Object a(int arg1, int arg2, Object inData) {
        if (arg1 == 1) {
            return loadBounds((String) inData);
        } else if (arg1 == 2) {
            return decodeBitmap((String) inData, arg2 >> 1, (arg2 & 0x1) == 1);
        } else if (arg1 == 3) {
            releaseBitmap();
        }
        return null;
    }

    private void ensureBuffers() {
        if (decodeOptions == null) {
            decodeOptions = new BitmapFactory.Options();
        }

        if (boundsBuffer == null) {
            boundsBuffer = new int[3]; // width, height, extra
        }
    }

    /**
     * The local array shadows the field and stays null unless both dimensions are positive, so an
     * undecodable or failed source yields null.
     */
    private int[] loadBounds(String file) {
        int[] boundsBuffer = null;
        InputStream is = null;
        try {
            ensureBuffers();
            is = openStream(EnhanceVideoEditor.getAppContext(), file);

            // Resets any sample size left by an earlier decode. With bounds-only mode, only
            // outWidth and outHeight are filled and no pixel memory is allocated.
            decodeOptions.inSampleSize = 0;
            decodeOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, decodeOptions);
            final int width = decodeOptions.outWidth;
            final int height = decodeOptions.outHeight;

            if (width > 0 && height > 0) {
                this.boundsBuffer[0] = width;
                this.boundsBuffer[1] = height;
                // The rotation is read by EditorUtils from the path on its own, not from the
                // stream opened here.
                this.boundsBuffer[2] = EditorUtils.getRotation(EnhanceVideoEditor.getAppContext(), file);

                boundsBuffer = this.boundsBuffer;
            }
        } catch (Exception e) {
            EngineLog.e("VECore(ImageLoader)", "loadImageBounds unable to decode stream: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return boundsBuffer;
    }

    private Bitmap decodeBitmap(String file, int sampleSize, boolean isStraightAlpha) {
        InputStream is = null;
        Bitmap result = null;
        try {
            ensureBuffers();
            is = openStream(EnhanceVideoEditor.getAppContext(), file);
            // decodeOptions is created in ensureBuffers, so a decode does not need a prior
            // bounds query.
            decodeOptions.inSampleSize = sampleSize;
            decodeOptions.inJustDecodeBounds = false;
            // With the flag bit set, premultiplication is turned off so the pixels keep straight
            // alpha.
            decodeOptions.inPremultiplied = !isStraightAlpha;
            lastBitmap = BitmapFactory.decodeStream(is, null, decodeOptions);

            if (lastBitmap == null) {
                return null;
            } else {
                final Bitmap.Config config = lastBitmap.getConfig();
                final int configOrdinal = config.ordinal();
                // After drawing, the decoded original is recycled so that only the ARGB_8888 copy
                // is kept.
                if (configOrdinal > Bitmap.Config.ARGB_8888.ordinal()) {
                    // 配置排在ARGB_8888之后时，重新绘制到ARGB_8888位图上
                    final Bitmap bitmap = lastBitmap.createBitmap(lastBitmap.getWidth(),
                            lastBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.drawBitmap(lastBitmap, 0, 0, null);
                    // Detaches the canvas from the copy before the copy is stored and returned.
                    canvas.setBitmap(null);
                    lastBitmap.recycle();
                    lastBitmap = bitmap;
                }
                result = lastBitmap;
            }
        } catch (IOException e) {
            EngineLog.e("VECore(ImageLoader)", "decodeBitmap while unable to decode stream: " + e);
        } catch (OutOfMemoryError e) {
            EngineLog.e("VECore(ImageLoader)", "decodeBitmap while unable to decode stream: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }

    /**
     * Clears the reference after recycling so a repeated opcode 3 does nothing.
     */
    private void releaseBitmap() {
        if (lastBitmap != null) {
            lastBitmap.recycle();
            lastBitmap = null;
        }
    }

    public static InputStream openStream(Context context, final String file) throws IOException {
        InputStream in = null;
        if (context != null) {
            // provided by assets
            if (file.startsWith("asset:/")) {
                AssetManager manager = context.getAssets();
                String temp = file.replaceFirst("asset:///", "");
                temp = temp.replaceFirst("asset://", "");
                in = manager.open(temp);
            } else {
                // Uses a content URI when EditorUtils yields one, and a file stream otherwise. A
                // resolver IOException falls back to opening the path as a file, and a
                // NullPointerException is rethrown wrapped in an IOException.
                try {
                    Uri videoUri = EditorUtils.getContentUri(file);
                    if (videoUri != null) {
                        in = context.getContentResolver().openInputStream(videoUri);
                    } else {
                        in = new FileInputStream(file);
                    }
                } catch (NullPointerException e) {
                    throw new IOException(e);
                } catch (IOException e1) {
                    in = new FileInputStream(file);
                }
            }
        }
        return in;
    }
}
