/*
 * Builds the particle panel's lists from one lazily created SortLoader of the "particle" type.
 * loadSorts posts the sort list with a no-effect entry first, and loadParticles posts the chosen
 * sort's effects as ParticleInfo. The loader reports on the main thread, so setValue is used.
 * onCleared cancels the loader so no answer reaches a cleared model.
 */
package com.dalrivio.camera.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.dalrivio.camera.R;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.utils.StoragePaths;
import com.pelvovik.model.ISortApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import melrivan.MelriVanEntry;

/**
 * The particle panel's lists: the sorts of the "particle" type (with the no-effect entry first) and
 * the effects of the sort chosen, from the camera's network configuration.
 */
public class ParticleFragmentViewModel extends AndroidViewModel {
    public static final String TYPE = "particle";

    private final MutableLiveData<List<ISortApi>> sortData = new MutableLiveData<>();
    private final MutableLiveData<ArrayList<ParticleInfo>> particleData = new MutableLiveData<>();
    private SortLoader loader;

    public ParticleFragmentViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<List<ISortApi>> getSortData() {
        return sortData;
    }

    public MutableLiveData<ArrayList<ParticleInfo>> getParticleData() {
        return particleData;
    }

    /**
     * Built on first use, so the network configuration is read only when loading starts. Later
     * calls reuse the same loader, so one cancel covers every request.
     */
    private SortLoader loader() {
        if (loader == null) {
            NetWorkConfiguration config = MelriVanEntry.getInstance().getNetWorkConfiguration();
            loader = new SortLoader(new SortLoader.SortLoadCallback() {
                @Override
                public void onSortLoaded(ArrayList<ISortApi> sorts) {
                    List<ISortApi> list = new ArrayList<>();
                    ISortApi none = new ISortApi();
                    // The empty id marks the no-effect entry, which always comes before the
                    // server's sorts.
                    none.setId("");
                    none.setName(getApplication().getString(R.string.vecamera_particle_none));
                    list.add(none);
                    list.addAll(sorts);
                    sortData.setValue(list);
                }

                @Override
                public void onDataLoaded(List list, String sortId) {
                    ArrayList<ParticleInfo> infos = new ArrayList<>();
                    for (Object o : list) {
                        // Only JSONObject entries become effects; any other kind of item is
                        // skipped.
                        if (o instanceof JSONObject) {
                            infos.add(toParticle((JSONObject) o, sortId));
                        }
                    }
                    particleData.setValue(infos);
                }

                @Override
                public void onFailed() {
                    // Posts an empty list only while no sort list exists, so the panel stops
                    // waiting. A later failure, such as a sort with no items, keeps the sorts
                    // already shown.
                    if (sortData.getValue() == null) {
                        sortData.setValue(new ArrayList<>());
                    }
                }

                @Override
                public void onListLoaded(List list) {
                }
            }, config.mTypeUrl, config.mAppDataUrl, TYPE);
        }
        return loader;
    }

    private static ParticleInfo toParticle(JSONObject o, String sortId) {
        String file = o.optString("file");
        // The unpack folder is derived from the file URL. The detector is 0 when the answer lacks
        // it.
        return new ParticleInfo(o.optString("id"), sortId, o.optString("name"), o.optString("cover"), file,
                StoragePaths.getParticleFilePath(file), o.optInt("detector"));
    }

    public void loadSorts() {
        loader().load();
    }

    public void loadParticles(String sortId) {
        // No sort name is passed, since ParticleInfo keeps only the sort id.
        loader().selectSort(sortId, null);
    }

    @Override
    protected void onCleared() {
        if (loader != null) {
            loader.cancel();
        }
    }
}
