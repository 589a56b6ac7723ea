/*
 * Lets the user pick a template and hands it back to the calling activity as a result. initViews
 * reads the type and wh_type extras, then loadCategories requests categories for wh_type. It
 * prepends a recent-use entry, filters by type, and passes the sorted list to showCategories,
 * which builds one tabbed list page per category. All pages share one MaterialSelectListener: a
 * highlight change updates every page, and a choice records the template as recent, loads it and
 * finishes with RESULT_OK.
 */
package com.dalmeren.material;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import com.androidkun.xtablayout.XTabLayout;
import com.dalmeren.common.BaseActivity;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.common.adapter.FragmentAdapter;
import com.dalmeren.data.LocalData;
import com.dalmeren.request.ApiObserver;
import com.dalmeren.request.ObservableDecorator;
import com.dalmeren.request.ResourceRequest;
import com.dalmeren.ui.R;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.util.ArrayList;
import java.util.Collections;

/**
 * @TaskDescription: 选择模板
 */
public class TemplateSelectActivity extends BaseActivity {
    private ViewPager viewPager;
    private XTabLayout tabLayout;

    private ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Filter mode from the type extra, 0 when absent. For 0 every category is kept, for 1 ids 1
     * and 2 are dropped, and for 2 only id 9 is kept. It is also passed to each page and to the
     * recent-template store.
     */
    private int type=0;
    /**
     * From the wh_type extra, -1 when absent; it is used only as the argument of the category
     * request.
     */
    private int whType=-1;

    private void onBackClick(View view){
        onBackPressed();
    }

    /**
     * A null list is treated as empty, but at least one category is needed, because the first page
     * is reloaded directly.
     */
    private void showCategories(ArrayList<MaterialCategory> categories){
        if(categories==null)categories=new ArrayList<>();
        MaterialSelectListener listener = new MaterialSelectListener() {
            @Override
            public void onSelect(MaterialData data) {
                // A null selection only shows a toast asking the user to choose a template.
                if(data==null){
                    Toast.makeText(TemplateSelectActivity.this,"请选择一个模板",Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cast assumes that every item delivered here is a MaterialTemplateData.
                MaterialTemplateData templateData =(MaterialTemplateData)data;
                templateData.updateUseCount();
                // The use count and the recent list are updated before loading, so they change
                // even if the load later fails or is cancelled.
                LocalData.get().addRecentMaterialTemplateData(type,templateData);

                templateData.load(TemplateSelectActivity.this, new MaterialTemplateData.LoadCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onProgress2(final int progress) {
                        // Every progress report shows the loading dialog, and each of the cancel,
                        // error and success paths dismisses it.
                        showProgressDialog("加载中，请稍候...");
                    }

                    @Override
                    public void onCancel2() {
                        dismissProgressDialog();
                        Toast.makeText(TemplateSelectActivity.this,"已取消",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(MaterialTemplate template) {
                        dismissProgressDialog();
                        // The caller receives the template in onActivityResult, under the
                        // requestCode it passed when starting this screen.
                        template.setFullDrawUnitAsBg();
                        Intent rIntent = new Intent();
                        rIntent.putExtra("material_template", template);
                        setResult(Activity.RESULT_OK, rIntent);
                        finish();
                    }

                    @Override
                    public void onError2() {
                        dismissProgressDialog();
                        Toast.makeText(TemplateSelectActivity.this,"加载失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onIndexChanged(MaterialData data) {
                // Pushes the chosen item's id, not a list position, to every page, so all pages
                // follow one shared highlight.
                if(fragments!=null&&fragments.size()>0){
                    for(int i=0;i<fragments.size();i++){
                        ((MaterialDataListFragment)fragments.get(i)).setSelectedIndex(data.getId());
                    }
                }
            }
        };

        // Creates one page per category, and all pages share type and the listener. Only the first
        // page is reloaded at this point.
        for(MaterialCategory category:categories){
            BaseFragment fragment =new MaterialDataListFragment(type,listener);
            fragment.setTitle(category.getTitle());
            fragment.setCategoryId(category.getTitle());
            fragments.add(fragment);
        }
        ((MaterialDataListFragment)fragments.get(0)).reloadIfEmpty();
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(),fragments);
        viewPager.setAdapter(adapter);
        // With the limit equal to the page count, the pager keeps every page instantiated, so the
        // id broadcast in onIndexChanged reaches live fragments.
        viewPager.setOffscreenPageLimit(fragments.size());
        tabLayout.setupWithViewPager(viewPager);
        // Pages after the first load their data lazily, through reloadIfEmpty, when they are first
        // selected.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((MaterialDataListFragment)fragments.get(position)).reloadIfEmpty();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Opens the picker with wh_type -1, the same value initViews falls back to when the extra is
     * missing.
     */
    public static void start(Activity context, int type,int requestCode) {
        startForResult(context, type, -1, requestCode);
    }

    public static void startForResult(Activity context, int type, int whType,int requestCode) {
        Intent intent = new Intent(context, TemplateSelectActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("wh_type", whType);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_material_template_select);
        setTitleBar("模板选择",this::onBackClick);
    }

    @Override
    protected void initViews() {
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tabLayout);
        // Both extras must be read before loadCategories, which needs whType for the request and
        // type for filtering.
        type = getIntent().getIntExtra("type", 0);
        whType = getIntent().getIntExtra("wh_type", -1);
        loadCategories();
    }

    /**
     * The progress dialog is dismissed on each delivered value or error. A null or unsuccessful
     * result only shows a retry toast and builds no pages.
     */
    public void loadCategories(){
        showProgressDialog(false,"数据加载中...");
        ObservableDecorator.decorateRx2(ResourceRequest.get().getTemplateCategoryList(whType))
                .subscribe(new ApiObserver<MaterialCategoryListResult>() {
                    @Override
                    public void onNext(Object o) {
                        dismissProgressDialog();
                        MaterialCategoryListResult result = (MaterialCategoryListResult)o;
                        if (result == null||!result.isSuccess()) {
                            dismissProgressDialog();
                            showToast("数据加载中，请稍后重试~");
                        } else {
                            ArrayList<MaterialCategory> categories = result.getData();
                            ArrayList<MaterialCategory> temp = new ArrayList<>();
                            // A recently-used pseudo-category with id -1 is added for every type.
                            // Any type other than 0, 1 or 2 leaves it as the only page.
                            temp.add(new MaterialCategory(-1, "最近使用",-1));
                            if(type==0){
                               temp.addAll(categories);
                            }else if(type==1){
                                for(int i=0;i<categories.size();i++){
                                    if(categories.get(i).getId()==1
                                            ||categories.get(i).getId()==2)
                                        continue;
                                    temp.add(categories.get(i));
                                }
                            }else if(type==2){
                                for(int i=0;i<categories.size();i++){
                                    if(categories.get(i).getId()==9){
                                        temp.add(categories.get(i));
                                    }
                                }
                            }
                            // The final order comes from MaterialCategory's own compareTo, so the
                            // recent entry's position depends on that ordering, not on having been
                            // added first.
                            Collections.sort(temp);
                            showCategories(temp);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissProgressDialog();
                        showToast("数据加载中，请稍后重试~");
                        throwable.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
