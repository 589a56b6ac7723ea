// Stand-in for com.scwang.smartrefresh.layout.header.ClassicsHeader (SmartRefreshLayout 1.x, not served):
// keeps the colours it is given; SmartRefreshLayout paints its refresh indicator with them.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class ClassicsHeader extends View implements RefreshHeader {
    private int primaryColor = Color.WHITE;
    private int accentColor = Color.DKGRAY;

    public ClassicsHeader(Context context) {
        super(context);
    }

    public ClassicsHeader setPrimaryColor(int color) {
        primaryColor = color;
        return this;
    }

    public ClassicsHeader setAccentColor(int color) {
        accentColor = color;
        return this;
    }

    @Override
    public int getPrimaryColor() {
        return primaryColor;
    }

    @Override
    public int getAccentColor() {
        return accentColor;
    }
}
