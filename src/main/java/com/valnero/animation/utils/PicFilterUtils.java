/*
 * Builds one image filter from a numeric index and runs it on a bitmap through the SDK's
 * BitmapGetFilters, which sends output to the caller's listener. getFilter does the lookup,
 * mapping indices 0 to 24 to a new filter instance and any other index to null. getBitmapFilters
 * wraps that filter in a list, attaches the listener, starts processing and then waits on it.
 */
package com.valnero.animation.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.lansosdk.LanSongFilter.SutroFilter;
import com.lansosdk.LanSongFilter.ToasterFilter;
import com.lansosdk.LanSongFilter.ValenciaFilter;
import com.lansosdk.LanSongFilter.c2_2;
import com.lansosdk.LanSongFilter.ImageFilter;
import com.lansosdk.LanSongFilter.WaldenFilter;
import com.lansosdk.LanSongFilter.XproIIFilter;
import com.lansosdk.LanSongFilter.BeautyFilter;
import com.lansosdk.LanSongFilter.LevelFilter;
import com.lansosdk.LanSongFilter.If1977Filter;
import com.lansosdk.LanSongFilter.AmaroFilter;
import com.lansosdk.LanSongFilter.BrannanFilter;
import com.lansosdk.LanSongFilter.EarlybirdFilter;
import com.lansosdk.LanSongFilter.HefeFilter;
import com.lansosdk.LanSongFilter.HudsonFilter;
import com.lansosdk.LanSongFilter.InkwellFilter;
import com.lansosdk.LanSongFilter.LomofiFilter;
import com.lansosdk.LanSongFilter.LordKelvinFilter;
import com.lansosdk.LanSongFilter.NashvilleFilter;
import com.lansosdk.LanSongFilter.RiseFilter;
import com.lansosdk.LanSongFilter.SierraFilter;
import com.lansosdk.box.BitmapGetFilters;
import com.lansosdk.box.onGetFiltersOutFrameListener;

import java.util.ArrayList;

/**
 * 工具
 */
public class PicFilterUtils {

    /**
     * 滤镜
     */
    public static void getBitmapFilters(Context context, Bitmap srcPicPath, int filtersIndex, onGetFiltersOutFrameListener listener) {

        // An index that getFilter doesn't map gives null. The method then returns without building
        // BitmapGetFilters, so the listener is never attached or called.
        ImageFilter filter = getFilter(context, filtersIndex);
        if (filter == null) {
            return;
        }
        // BitmapGetFilters takes a list, so each call wraps its single filter in a new list.
        ArrayList<ImageFilter> filters = new ArrayList<>();
        filters.add(filter);
        BitmapGetFilters avFiltersPlayback = new BitmapGetFilters(context, srcPicPath, filters);
        // The calls run in a fixed order: listener, then start, then waitForFinish. This method
        // returns only after waitForFinish returns.
        avFiltersPlayback.setDrawpadOutFrameListener(listener);
        avFiltersPlayback.start();
        avFiltersPlayback.waitForFinish();
    }

    /**
     * Each mapped index builds a new instance, so separate calls never share a filter object. An
     * index below 0 or above 24 returns null.
     */
    public static ImageFilter getFilter(Context context, int filtersIndex) {
        ImageFilter filter = null;
        switch (filtersIndex) {
            // Indices 0 and 1 build filters from a label string alone. Neither receives the
            // context.
            case 0:
                filter = new ImageFilter("无");
                break;
            case 1:
                filter = new BeautyFilter("美颜");
                break;
            // Indices 2 to 18 pass the context plus a label whose leading number is the index
            // minus one, so 1 at index 2 through 17 at index 18.
            case 2:
                filter = new AmaroFilter(context, "1AMARO");
                break;
            case 3:
                filter = new RiseFilter(context, "2RISE");
                break;
            case 4:
                filter = new HudsonFilter(context, "3HUDSON");
                break;
            case 5:
                filter = new XproIIFilter(context, "4XPROII");
                break;
            case 6:
                filter = new SierraFilter(context, "5SIERRA");
                break;
            case 7:
                filter = new LomofiFilter(context, "6LOMOFI");
                break;
            case 8:
                filter = new EarlybirdFilter(context, "7EARLYBIRD");
                break;
            case 9:
                filter = new SutroFilter(context, "8SUTRO");
                break;
            case 10:
                filter = new ToasterFilter(context, "9TOASTER");
                break;
            case 11:
                filter = new BrannanFilter(context, "10BRANNAN");
                break;
            case 12:
                filter = new InkwellFilter(context, "11INKWELL");
                break;
            case 13:
                filter = new WaldenFilter(context, "12WALDEN");
                break;
            case 14:
                filter = new HefeFilter(context, "13HEFE");
                break;
            case 15:
                filter = new ValenciaFilter(context, "14VALENCIA");
                break;
            case 16:
                filter = new NashvilleFilter(context, "15NASHVILLE");
                break;
            case 17:
                filter = new LordKelvinFilter(context, "16LORDKELVIN");
                break;
            case 18:
                filter = new If1977Filter(context, "17if1977");
                break;
            // Cases 19 to 23 build the same type and differ only in the value passed to setLevel, which
            // runs from 0.5 to 2.5 in steps of 0.5.
            case 19:
                filter = new LevelFilter();
                ((LevelFilter) filter).setLevel(0.5f);
                break;
            case 20:
                filter = new LevelFilter();
                ((LevelFilter) filter).setLevel(1.0f);
                break;
            case 21:
                filter = new LevelFilter();
                ((LevelFilter) filter).setLevel(1.5f);
                break;
            case 22:
                filter = new LevelFilter();
                ((LevelFilter) filter).setLevel(2.0f);
                break;
            case 23:
                filter = new LevelFilter();
                ((LevelFilter) filter).setLevel(2.5f);
                break;
            case 24:
                // Index 24 is the highest mapped index, and it builds c2_2 from the context alone.
                filter = new c2_2(context);
                break;
            // Any index not listed above leaves filter null.
            default:
                break;
        }
        return filter;
    }
}
