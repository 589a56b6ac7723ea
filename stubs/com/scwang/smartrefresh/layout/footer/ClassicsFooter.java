// Stand-in for com.scwang.smartrefresh.layout.footer.ClassicsFooter (SmartRefreshLayout 1.x, not served):
// the load-more footer; it keeps the colours it is given.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends View implements RefreshFooter {
    private int primaryColor = Color.WHITE;
    private int accentColor = Color.DKGRAY;

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter setPrimaryColor(int color) {
        primaryColor = color;
        return this;
    }

    public ClassicsFooter setAccentColor(int color) {
        accentColor = color;
        return this;
    }
}
