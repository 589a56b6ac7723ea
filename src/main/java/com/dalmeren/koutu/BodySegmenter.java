/*
 * Sends an image file to the body_seg segmentation endpoint, and turns base64 image data back into
 * a Bitmap. segmentBody reads the file, base64-encodes it, URL-encodes the result as the form
 * field image and posts it with the token through HttpUtil.post, returning the raw response text.
 * Timeouts propagate; other errors return null. decodeBase64Bitmap returns null when decoding
 * fails.
 */
package com.dalmeren.koutu;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;

import bodyseg.Base64Util;
import bodyseg.FileUtil;
import bodyseg.HttpUtil;

public class BodySegmenter {

    // 发送POST请求给服务器进行人像分割
    public static String segmentBody(String imagePath, String accessToken) throws SocketTimeoutException {
        String url = "https://aip.baidubce.com/rest/2.0/image-classify/v1/body_seg";
        try {
            byte[] imgData = FileUtil.readFileByBytes(imagePath);
            String base64Image = Base64Util.encode(imgData);
            // URL encoding is needed because base64 output contains '+', '/' and '=', which have
            // their own meaning in form data.
            String param = "image=" + URLEncoder.encode(base64Image, "UTF-8");
            return HttpUtil.post(url, accessToken, param);
        } catch (SocketTimeoutException ste) {
            throw ste;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // 将base64字符串转换为Bitmap对象
    public static Bitmap decodeBase64Bitmap(String base64) {
        Bitmap bitmap = null;
        try {
            byte[] imageBytes = Base64.decode(base64, Base64.DEFAULT);
            // decodeByteArray returns null for bytes that are not an image, so callers must
            // null-check the result even when no exception occurs.
            bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
