/*
 * Shows the karaoke colour choices from a shared cached list in a grid and turns each tap into a
 * comma-separated selection index, sent with event code 15. A tap on the custom-2 item toggles a
 * two-line flag kept in the adapter. While that flag is on, each index is prefixed with "1,", and
 * the clear item switches the flag off. The same index string is split on commas to mark the
 * adapter's selection, so the event and the highlight always follow one format.
 */
package com.dalmeren.subtitles.subviews;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.annotation.NonNull;

import app.adapter.ActionGridAdapter;
import app.editor.model.MenuAction;

import com.dalmeren.common.ResourceCacheLoader;
import com.dalmeren.data.CacheData;
import com.dalmeren.ui.R;

public class SettingKaraokeFragment extends BaseView {
    public SettingKaraokeFragment(@NonNull Context context) {
        super(context);
    }

    /**
     * Does nothing until init has created the adapter, because the flag lives only in the adapter.
     */
    public void setKalaok2Line(boolean isKalaok2Line){
        if(mAdapter != null){
            mAdapter.setCustom2Selected(isKalaok2Line);
        }
    }
    /**
     * index is in the comma-separated form built by the click handler, for example "1,4". The
     * two-line flag is applied before the selection is restored.
     */
    public SettingKaraokeFragment(@NonNull Context context, String index, boolean isKalaok2Line) {
        super(context);
        setKalaok2Line(isKalaok2Line);
        if(index != null){
            updateSelect(index.split(","));
        }
    }
    @Override
    protected void init(Context context) {
        View.inflate(context, R.layout.fragment_setting_grid, this);
        new ResourceCacheLoader().initAll();
        GridView gridView = (GridView)this.findViewById(R.id.gridView);
        this.mAdapter = new ActionGridAdapter(context, CacheData.karaokeColorList);
        gridView.setAdapter(this.mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuAction item = CacheData.karaokeColorList.get(position);
                if(item.getAction()== MenuAction.ACTION_CLEAR){
                    setKalaok2Line(false);
                    item.menuIndex = String.valueOf(position);
                }else if(item.getAction()==MenuAction.ACTION_CUSTOM2){
                    // Toggles first, so the checks below read the new state. Turning on with a
                    // current selection "3" gives "1,3", and turning on with an empty selection
                    // falls back to this item's own position. Turning off strips one leading "1,",
                    // so "1,3" gives "3".
                    setKalaok2Line(!mAdapter.getCustom2Selected());
                    String idx2 = mAdapter.joinSelected();
                    if(mAdapter.getCustom2Selected()){
                        if(TextUtils.isEmpty(idx2)){
                            item.menuIndex = String.valueOf(position);
                        }else{
                            item.menuIndex = String.format("1,%s", idx2);
                        }
                    }else{
                        item.menuIndex = idx2.replaceFirst("^1,","");
                    }
                }else{

                    // Example: tapping position 4 yields "1,4" in two-line mode and "4" otherwise.
                    if(mAdapter.getCustom2Selected()){
                        item.menuIndex = String.format("1,%s", position);
                    }else {
                        item.menuIndex = String.valueOf(position);
                    }
                }

                item.menuName = getMenuName();
                String index = item.menuIndex;
                // The adapter's highlight is driven by the same string the event carries.
                mAdapter.select(index.split(","));

                SettingKaraokeFragment.this.sendSettingChangedEvent(15, item);
            }
        });

    }

    public String getMenuName() {
        return "karaoke";
    }

}
