/*
 * Loads one page of online templates on a background task, either as a plain list or as a type
 * search, and turns each returned entry into a MideTorInfo. The reply is first parsed as a paged
 * result; when that throws, it is parsed again as a flat list. When the task ends, a non-empty
 * result goes to the callback's onTemplatesLoaded with the page numbers, and an empty one triggers
 * onFailed.
 */
package app.midetor;

import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.vecore.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.lite.model.bean.PageData;
import com.dalrivio.lite.model.bean.PageDataResult;
import com.dalrivio.publik.model.bean.AppData;
import com.dalrivio.publik.model.bean.DataBean;
import com.dalrivio.publik.model.particle.MideTorInfo;
import app.media.RemoteData;
import app.util.JsonUtils;

import loader.HostUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 在线模板加载.
 */
public class MideTorLoader extends TemplateLoaderBase {

    /**
     * The callback goes to TemplateLoaderBase, whose callback and cancelled fields onEnd reads.
     */
    public MideTorLoader(@NonNull LoaderCallback callback) {
        super(callback);
    }

    /**
     * 服务器模板列表.
     */
    public void loadTemplatePage(String url, String type, String language,
            @IntRange(from = 1) int pageIndex) {
        // Plain list request; pages are numbered from 1.
        requestTemplatePage(url, type, language, pageIndex, false);
    }

    public void loadTemplatePageByType(String url, String type, String language,
            @IntRange(from = 1) int pageIndex) {
        // Same flow as loadTemplatePage, but the page is fetched with the search call.
        requestTemplatePage(url, type, language, pageIndex, true);
    }

    /**
     * isType picks which RemoteData call fetches the page. Parsing is the same either way. The page
     * goes to onTemplatesLoaded, or to onFailed when it yields no templates.
     */
    private void requestTemplatePage(String url, String type, String language,
            @IntRange(from = 1) int pageIndex, boolean isType) {
        // The fields of this runnable carry results from onBackground to onEnd. Each call builds
        // its own runnable, so separate page loads never share them.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // lastPage and currentPage stay 0 unless a reply supplies them.
            int lastPage;
            int currentPage;
            List<MideTorInfo> templates = null;

            @Override
            public void onBackground() {
                String json;
                if (isType) {
                    json = RemoteData.searchTemplateList(url, type, language, pageIndex);
                } else {
                    json = RemoteData.getTemplateList(url, type, language, pageIndex);
                }
                // The list is created before the reply is checked, so onEnd sees an empty list
                // rather than null when the reply is empty or cannot be parsed.
                templates = new ArrayList<>();
                if (!TextUtils.isEmpty(json)) {
                    PageDataResult dataResult = null;
                    try {
                        // A RuntimeException here, including one thrown inside fillTemplates,
                        // jumps to the flat-list parse. Entries already added stay in templates,
                        // and the fallback appends after them.
                        dataResult = JsonUtils.fromJson(json, PageDataResult.class);
                        if (dataResult != null) {
                            PageData pageData = dataResult.getData();
                            if (pageData != null) {
                                currentPage = pageData.getCurrent_page();
                                lastPage = pageData.getLast_page();
                                List<DataBean> lists = pageData.getData();
                                if (lists != null) {
                                    fillTemplates(lists, templates);
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                        // 不是分页格式时按普通列表解析
                        try {
                            // Fallback for a reply whose data is a plain array. The whole list
                            // counts as a single page, so both page numbers become 1.
                            AppData result = JsonUtils.fromJson(json, AppData.class);
                            if (result != null && result.getData() != null) {
                                List<DataBean> lists = result.getData();
                                currentPage = lastPage = 1;
                                if (lists != null) {
                                    fillTemplates(lists, templates);
                                }
                            }
                        } catch (RuntimeException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            // Copies each bean's file, cover, name, update time, size, video and media counts into
            // a new MideTorInfo, in the server's order.
            private void fillTemplates(List<DataBean> lists, List<MideTorInfo> templates) {
                for (int i = 0; i < lists.size(); i++) {
                    DataBean bean = lists.get(i);
                    MideTorInfo mideTorInfo = new MideTorInfo();
                    mideTorInfo.setUrl(bean.getFile());
                    mideTorInfo.setIconPath(bean.getCover());
                    mideTorInfo.setName(bean.getName());
                    mideTorInfo.setUpdatetime(Long.toString(bean.getUpdatetime()));
                    // The aspect ratio is width over height as a float: 1080 by 1920 gives 0.5625.
                    mideTorInfo.setCoverAsp(bean.getWidth() / (float) bean.getHeight(),
                            bean.getWidth(), bean.getHeight());
                    mideTorInfo.setVideoUrl(bean.getVideo());
                    mideTorInfo.setMediaNum(bean.getPicture_need(), bean.getText_need(),
                            bean.getVideo_need());
                    templates.add(mideTorInfo);
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // An empty list goes to onFailed, whether it came from no reply, a failed parse or
                // an empty page.
                if (templates.size() <= 0) {
                    MideTorLoader.this.onFailed();
                } else {
                    TemplateLoaderBase loader = MideTorLoader.this;
                    LoaderCallback callback = loader.callback;
                    // Templates are delivered only to a non-null TemplateCallback while the loader
                    // is not cancelled; otherwise they are dropped. The id passed is always an
                    // empty string.
                    if (null != callback && !loader.cancelled && callback instanceof TemplateCallback) {
                        ((TemplateCallback) callback).onTemplatesLoaded(templates, "", currentPage,
                                lastPage);
                    }
                }
            }
        });
    }

    /**
     * Receives the template list, an id, and the current and last page numbers.
     */
    public interface TemplateCallback<T> extends LoaderCallback {
        void onTemplatesLoaded(List<T> list, String id, int currentPage, int lastPage);
    }
}
