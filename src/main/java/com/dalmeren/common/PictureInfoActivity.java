/*
 * Shows an image from a file path together with a bottom dialog of its EXIF details. initViews
 * reads the path from the "path" extra, loads the image with Glide, and builds the detail text
 * once. That text is shown right away and again whenever the image or the title bar's right icon
 * is tapped.
 */
package com.dalmeren.common;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import util.ColorParser;
import app.util.FileSizeUtils;
import com.blankj.utilcode.util.FileUtils;

import com.bumptech.glide.Glide;
import com.dalmeren.component.BottomDialog;
import com.dalmeren.ui.R;

import java.io.File;
import java.io.IOException;

public class PictureInfoActivity extends BaseActivity {
    private BottomDialog infoDialog;
    private ImageView imageView;
    private String infoText;

    /**
     * The path must be a readable file path, because both ExifInterface and FileSizeUtils open it
     * directly.
     */
    @Keep
    public static void start(Activity activity,String path){
        Intent intent=new Intent(activity,PictureInfoActivity.class);
        intent.putExtra("path",path);
        activity.startActivity(intent);
    }

    /**
     * Missing tags come back as null and are concatenated as the text "null". An IOException
     * replaces the whole text with a single failure message.
     */
    private String readExifInfo(String picturePath){
        try {
            ExifInterface exifInterface=new ExifInterface(picturePath);
            String apertureValue=exifInterface.getAttribute(ExifInterface.TAG_F_NUMBER);
            String dateTime=exifInterface.getAttribute(ExifInterface.TAG_DATETIME);
            String exposureTime=exifInterface.getAttribute(ExifInterface.TAG_EXPOSURE_TIME);
            String focalLength=exifInterface.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
            String height=exifInterface.getAttribute(ExifInterface.TAG_IMAGE_LENGTH);
            String width=exifInterface.getAttribute(ExifInterface.TAG_IMAGE_WIDTH);
            String model=exifInterface.getAttribute(ExifInterface.TAG_MODEL);
            String manufacture=exifInterface.getAttribute(ExifInterface.TAG_MAKE);
            String iso=exifInterface.getAttribute(ExifInterface.TAG_ISO_SPEED_RATINGS);
            String orientation=exifInterface.getAttribute(ExifInterface.TAG_ORIENTATION);
            String whiteBalance=exifInterface.getAttribute(ExifInterface.TAG_WHITE_BALANCE);

            String altitudeRef=exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF);
            String altitude=exifInterface.getAttribute(ExifInterface.TAG_GPS_ALTITUDE);
            String latitude=exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            String latitudeRef=exifInterface.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF);
            String longitudeRef=exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF);
            String longitude=exifInterface.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            String timestamp=exifInterface.getAttribute(ExifInterface.TAG_GPS_TIMESTAMP);
            String processMethod=exifInterface.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD);
            double doubleLatitude=parseGpsCoordinate(latitude);
            double doubleLongitude=parseGpsCoordinate(longitude);
            // The sign comes from the reference tags: "S" makes latitude negative and "W" makes
            // longitude negative. Example: "31/1,30/1,3600/100" with ref "S" gives -31.51.
            if ("S".equalsIgnoreCase(latitudeRef)) {
                doubleLatitude=-doubleLatitude;
            }
            if ("W".equalsIgnoreCase(longitudeRef)) {
                doubleLongitude=-doubleLongitude;
            }

            StringBuilder sb = new StringBuilder();
            sb.append("名称：" + FileUtils.getFileName(picturePath) + "\n");
            sb.append("大小：" + FileSizeUtils.getFileSize(new File(picturePath)) + "\n");
            sb.append("长度：" + height + "\n");
            sb.append("宽度：" + width + "\n");
            sb.append("设备：" + ColorParser.parse(manufacture) + " " + model + "\n");
            sb.append("时间：" + dateTime + "\n");
            sb.append("光圈：" + apertureValue + "\n");
            sb.append("曝光时长：" + exposureTime + "\n");
            sb.append("焦距：" + focalLength + "\n");
            sb.append("ISO：" + iso + "\n");
            sb.append("角度：" + orientation + "\n");
            sb.append("白平衡：" + whiteBalance + "\n");
            sb.append("经度：" + doubleLongitude + "\n");
            sb.append("纬度：" + doubleLatitude + "\n");
            sb.append("位置：" + picturePath + "\n");
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "文件信息读取失败，请重试";
    }

    /**
     * Each comma-separated rational "num/den" is divided by 60^i, turning degrees, minutes and
     * seconds into decimal degrees. Example: 31/1 + (30/1)/60 + (3600/100)/3600 = 31 + 0.5 + 0.01
     * = 31.51. A null string yields 0.0, so a photo with no GPS tags shows 0.0.
     */
    private double parseGpsCoordinate(String pointString){
        if (pointString == null) {
            return 0.0;
        }
        double result = 0.0;
        String[] split = pointString.split(",");
       for(int i=0;i<split.length;i++) {
           String[] secondSplit = split[i].split("/");
           // A part without "/" throws ArrayIndexOutOfBoundsException, and a non-numeric part
           // throws NumberFormatException. Neither is caught by the IOException handler in
           // readExifInfo.
           result += (Double.parseDouble(secondSplit[0]) / Double.parseDouble(secondSplit[1])) / Math.pow(60.0, i);
       }
       return result;
    }

    /**
     * The content view is inflated on every call. The OK listener reads the infoDialog field when
     * clicked, which by then holds the dialog containing this view.
     */
    private void showInfoDialog(String infoText){
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_media_info, null);
        TextView okText=view.findViewById(R.id.labelText);
        okText.setText("图片详情");
        TextView textView= view.findViewById(R.id.textView);
        textView.setText(infoText);
        view.findViewById(R.id.okText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                infoDialog.dismiss();
            }
        });

        // While a dialog is showing, later taps return here and the freshly inflated view is
        // discarded, so dialogs never stack.
        if (infoDialog!=null&&infoDialog.isShowing()){
            return;
        }
        infoDialog = new BottomDialog(activity, R.style.ActionSheetDialogStyle);
        infoDialog.setContentView(view);
        infoDialog.show();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_info);
    }

    @Override
    protected void initViews() {
        setTitleBar("图片详情", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        }).setRightImage(R.drawable.titlebar_info_ico, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(infoText);
            }
        });

        String path=getIntent().getStringExtra("path");
        // EXIF is read once, on the calling thread, and the cached text is reused by all three
        // triggers.
        infoText=readExifInfo(path);
        imageView=findViewById(R.id.imageView);
        Glide.with(this)
                .load(path)
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoDialog(infoText);
            }
        });
        showInfoDialog(infoText);
    }

}
