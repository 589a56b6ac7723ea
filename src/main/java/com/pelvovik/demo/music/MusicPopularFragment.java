/*
 * Loads a remote category list through SortModelEx, using URLs from the SDK's UI configuration,
 * and shows it in the inherited list. Each returned item gets the default cover when it has no
 * cover URL, and a local path derived from its file, so the adapter can tell downloaded items from
 * ones still to fetch. Failure text goes to the loading view.
 */
package com.pelvovik.demo.music;

import android.text.TextUtils;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

import app.media.PathUtils2;

public class MusicPopularFragment extends MusicBaseFragment {
    public static MusicPopularFragment newInstance() {
        return new MusicPopularFragment();
    }

    @Override
    public void initView(View hostView) {
        initRecyclerView();
        initLoadingView();

        loadPopularMusic();
    }

    private void loadPopularMusic() {
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        SortModelEx model = new SortModelEx(
                getContext(),
                config.mResTypeUrl,
                config.mEffectUrl,
                "cardpoint_music",
                new SortModel.ListResultCallback() {
                    @Override
                    public void onListData(List api, String extra) {
                        ArrayList<ICategoryApi> items = new ArrayList<>();
                        // The raw list is cast unchecked; a non-ICategoryApi element would throw
                        // here.
                        for (ICategoryApi extItem : (List<ICategoryApi>) api) {
                            if (TextUtils.isEmpty(extItem.getCover())) {
                                extItem.setCoverId(R.drawable.ic_music_cover);
                            }
                            // Uses the same path rule download() applies when no path is set, so a
                            // finished download is found on the next load.
                            extItem.setLocalPath(PathUtils2.getMusicPath(extItem.getFile()));
                            items.add(extItem);
                        }
                        adapter.setItems(items);
                        // Empty results show the empty view; either way the loading view is
                        // hidden.
                        setEmptyVisible(items.size() <= 0);
                        setLoadingVisible(false);
                    }

                    @Override
                    public void onFailed(String s) {
                        showLoadError(s);
                    }
                });
        // Starts the request; results arrive in onListData or onFailed above.
        model.getCategory(new ISortApi("", ""));
    }

}
