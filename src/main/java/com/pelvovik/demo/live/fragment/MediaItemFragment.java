/*
 * One pager page: a four-column grid of media for a single category, loaded from dataUrl with that
 * category's id. onAttach reads the arguments set by newInstance, and onCreateView builds the grid
 * and starts loading. A load result or error reaches the ItemSelectionListener through onSuccess,
 * and grid taps reach it through onItemSelected with this page's category. The host clears the
 * selection through resetSelection and scrolls the grid through scrollToPosition and scrollToEnd.
 */
package com.pelvovik.demo.live.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.live.adapter.MediaDataAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.mvp.model.SortModel;

import java.util.ArrayList;
import java.util.List;

import media.MediaItem;

import app.media.DialogUtils;

public class MediaItemFragment extends BaseFragment {

    private String dataUrl;
    private ISortApi sortApi;
    private RecyclerView recyclerView;
    private MediaDataAdapter mediaAdapter;
    private SortModelEx sortModel;
    private ItemSelectionListener listener;

    private void notifyListener(int position, Object item){
        if (listener!=null){
            listener.onItemSelected(position,item,sortApi);
        }
    }

    public static MediaItemFragment newInstance(String dataUrl, ISortApi sortApi){
        MediaItemFragment fragment =new MediaItemFragment();
        Bundle bundle=new Bundle();
        bundle.putString("data_url",dataUrl);
        bundle.putParcelable("sort_api",sortApi);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void loadData(){
        // A new adapter is made on each call, so selection and download state start over whenever
        // the view is rebuilt.
        releaseLoad();
        sortModel= new SortModelEx(getContext(), null, dataUrl, "bg_matting", new SortModel.
                ListResultCallback() {
            @Override
            public void onListData(List datas, String url) {
                DialogUtils.dismissDialog();
                ArrayList<MediaItem> list=new ArrayList<>();
                if (null!=datas&&datas.size()>0){
                    list.addAll(datas);
                }
                // A freshly loaded list always selects index 0; setMediaList itself starts no
                // download.
                mediaAdapter.setMediaList(list,0);
                if (listener!=null){
                    listener.onSuccess(null);
                }
            }

            @Override
            public void onFailed(String reason) {
                DialogUtils.dismissDialog();
                if (listener!=null){
                    // onSuccess carries either null after a load or the failure reason, and the
                    // host shows that text as an error.
                    listener.onSuccess(reason);
                }
            }
        });
        // Assigned before the request below, so it already exists when a result callback fills it.
        mediaAdapter=new MediaDataAdapter(hostContext, Glide.with(this));
        mediaAdapter.setOnItemClickListener((position, item) -> notifyListener(position, item));

        sortModel.getMediaList(sortApi.getId());
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 4,RecyclerView.
                VERTICAL,false));
        recyclerView.setAdapter(mediaAdapter);
    }

    private void initRecycler(){
        recyclerView= findView(R.id.rv_data);
        loadData();
    }

    public void scrollToPosition(int pos){
        if (null!=recyclerView){
            recyclerView.scrollToPosition(pos);
        }
    }
    public void scrollToEnd(){
        // With an empty grid this asks for index -1.
        scrollToPosition(mediaAdapter.getItemCount()-1);
    }

    @Override
    public void onAttach(Context context) {
        removeIfNoContainer=false;
        super.onAttach(context);
        Bundle bundle = getArguments();
        if (bundle!=null){
            dataUrl =bundle.getString("data_url");
            sortApi=bundle.getParcelable("sort_api");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_edit_data_selection,container,false);

        initRecycler();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Running downloads are cancelled and the model is released when the fragment is
        // destroyed, or when its view is created again.
        releaseLoad();
    }

    private void releaseLoad() {
        if (null!=mediaAdapter){
            mediaAdapter.cancelDownloads();
        }
        if (null!=sortModel){
            sortModel.recycle();
        }
    }

    public void setListener(ItemSelectionListener listener) {
        this.listener = listener;
    }

    public void resetSelection(){
        if (mediaAdapter!=null){
            // -1 clears the border and, being out of range, starts no download.
            mediaAdapter.setCurrentPosition(-1);
        }
    }

    public interface ItemSelectionListener{
        void onSuccess(String tip);
        void onItemSelected(int position, Object item, ISortApi sortApi);
    }
}
