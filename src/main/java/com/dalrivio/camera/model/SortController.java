package com.dalrivio.camera.model;

/**
 * The template panel's loader: the sorts of one type, then the templates of the sort shown.
 */
public class SortController extends SortLoader {

    public SortController(SortLoadCallback callback, String typeUrl, String dataUrl, String type) {
        super(callback, typeUrl, dataUrl, type);
    }

    public void loadSorts() {
        load();
    }

    public void loadSortData(String sortId) {
        selectSort(sortId, null);
    }
}
