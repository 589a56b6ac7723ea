/*
 * MediaSelector lets an activity or fragment open media pickers, a font picker, template pickers
 * and the kouTu editor, and hands each result to a callback. Gallery picks call PictureSelector
 * directly and answer through a ResultListener. The other flows go through MediaFragment, a hidden
 * fragment that is added lazily under TAG to the given FragmentManager. It starts each activity
 * for a result, stores the callback in a field, and routes onActivityResult to the callback by
 * request code. Each start method overwrites its callback field, so a result reaches only the
 * callback from the latest request of that kind.
 */
package com.dalmeren.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.blankj.utilcode.util.FileUtils;
import com.dalrivio.publik.utils.FileUtils2;

import com.dalmeren.component.PromptDialog;
import com.dalmeren.data.NamedCount;
import com.dalmeren.data.RequestCode;
import com.dalmeren.handdraw.ElementSelectActivity;
import com.dalmeren.koutu.KouTuEditActivity;
import com.dalmeren.material.TemplateSelectActivity;
import com.dalmeren.request.ObservableDecorator;
import com.lansosdk.videoeditor.archApi.LanSongFileUtil;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.valnero.animation.widget.material.template.MaterialTemplate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import com.luck.picture.lib.config.PictureMimeType;

import app.util2.ToastUtils2;

import rx.Observable;
import rx.Subscriber;

import app.picker.callbacks.ResultListener;

/**
 * 便于activity或fragment中调用系统选取媒体文件
 */
@Keep
public class MediaSelector {
    /**
     * Used as the fragment tag, and the value is the same for every instance. Two selectors built
     * on the same FragmentManager therefore find and share one MediaFragment.
     */
    private final String TAG = "MediaSelector";
    private RxPermissions rxPermissions;
    /**
     * Host activity used for PictureSelector and cast to BaseActivity for permission requests.
     * From the Fragment constructor it is fragment.getActivity(), so that fragment must already be
     * attached.
     */
    private FragmentActivity mActivity;

    // 懒加载下
    Lazy2<MediaFragment> mMediaFragment;

    /**
     * The child fragment manager scopes the hidden fragment to this fragment rather than to the
     * whole activity.
     */
    public MediaSelector(@NonNull Fragment fragment) {
        // 注册一个隐藏的fragment
        mMediaFragment = getLazySingleton(fragment.getChildFragmentManager());
        mActivity = fragment.getActivity();
        rxPermissions=new RxPermissions(mActivity);
    }

    public MediaSelector(@NonNull FragmentActivity activity) {
        // 注册一个隐藏的fragment
        mMediaFragment = getLazySingleton(activity.getSupportFragmentManager());
        mActivity = activity;
        rxPermissions=new RxPermissions(mActivity);
    }

    /**
     * The dialog is dismissed on either button, and only the positive button then opens the app
     * settings screen.
     */
    private static void showPermissionSettingsDialog(final BaseActivity activity, String title, String message) {
        PromptDialog dialog = new PromptDialog(activity,  message, (clickedDialog, positiveBtnTapped) -> {
            clickedDialog.dismiss();
            if (positiveBtnTapped)
                activity.startAppSettingIntentActivity(activity);
        });
        dialog.setTitle(title).show();
    }

    /**
     * 查找与提供的标记对应的{@link MediaFragment}对象。
     * @param fragmentManager 通知片段应该附加到
     * return提供的标记的调用对象，如果没有这样的片段，则返回null。
     */
    private MediaFragment findMediaFragment(@NonNull FragmentManager fragmentManager) {
        // Returns null when no fragment carries TAG; a fragment of another type under the same tag
        // would fail this cast.
        return (MediaFragment) fragmentManager.findFragmentByTag(TAG);
    }

    @NonNull
    private Lazy2<MediaFragment> getLazySingleton(@NonNull final FragmentManager fragmentManager) {
        // Caches the fragment after the first lookup. get() is synchronized so that two first
        // calls cannot both run getMediaFragment and add two fragments.
        return new Lazy2<MediaFragment>() {
            private MediaFragment cachedFragment;

            @Override
            public synchronized MediaFragment get() {
                if (cachedFragment == null) {
                    cachedFragment = getMediaFragment(fragmentManager);
                }
                return cachedFragment;
            }
        };
    }



    /**
     * Reuses a fragment already registered under TAG, for example one retained across activity
     * recreation; otherwise it adds a new one. commitNow runs the transaction synchronously, so
     * the returned fragment is attached and can call startActivityForResult straight away.
     */
    private MediaFragment getMediaFragment(@NonNull FragmentManager fragmentManager) {
        MediaFragment mediaFragment = findMediaFragment(fragmentManager);
        boolean isNewInstance = mediaFragment == null;
        // 当我们第一次获取时这里是为空的
        if (isNewInstance) {
            mediaFragment = new MediaFragment();
            fragmentManager
                    .beginTransaction()
                    .add(mediaFragment, TAG)
                    .commitNow();
        }
        return mediaFragment;
    }

    /**
     * MediaFragment validates the image first and reports a rejection as onKoutuFinish("") instead
     * of opening the editor.
     */
    public void kouTu(String path,KouTuCallback callback){
        mMediaFragment.get().startKouTu(path,callback);
    }

    public void selectElement(final MediaCallback callback){
        mMediaFragment.get().startElementSelect(callback);
    }

    /**
     * Unlike selectImage, no permission is requested first. The gallery is limited to GIF mime
     * types, and a cancel does nothing, so the callback is never invoked.
     */
    public void selectGif(final MediaCallback callback){
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .queryMimeTypeConditions(PictureMimeType.ofGIF())
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new ResultListener<LocalMedia>() {
                    @Override
                    public void onConfirm(List<LocalMedia> result) {
                        // A null or empty result list is ignored. With several items, only the
                        // first path is delivered.
                        if (result!=null&&result.size()>0){
                            LocalMedia media=result.get(0);
                            callback.onMediaCaptured(media.getPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                });
    }

    /**
     * The host must be a BaseActivity or the cast throws ClassCastException. The gallery opens
     * only from onGranted, so the callback cannot fire without the permission.
     */
    public void selectImage(final MediaCallback callback){
        BaseActivity activity=(BaseActivity)mActivity;
        activity.requestCameraPermissionDo(new BaseActivity.PermissionCallback() {
            @Override
              public void onGranted() {
                    PictureSelector.create(mActivity)
                            .openGallery(PictureMimeType.ofImage())
                            .selectionMode(1)
                            .imageEngine(GlideImageLoader.getInstance())
                            .forResult(new ResultListener<LocalMedia>() {
                                @Override
                                public void onConfirm(List<LocalMedia> result) {
                                    if (result!=null&&result.size()>0){
                                        LocalMedia media=result.get(0);
                                        callback.onMediaCaptured(media.getPath());
                                    }
                                }

                                @Override
                                public void onCancel() {

                                }

                    });
                }
             });
    }

    /**
     * The picked file is copied by importFontFile, and the callback gets the copy's path, not the
     * picked Uri.
     */
    public void selectLocalFont(final MediaCallback callback){
        mMediaFragment.get().startLocalFontSelect(callback);
    }

    /**
     * Passes -1 as whType to the two-argument overload.
     */
    public void selectMaterialTemplate(final MaterialTemplateCallback callback){
        selectMaterialTemplate(-1,callback);
    }

    /**
     * selectionMode(2) together with maxSelectNum(maxCount) lets the user pick up to maxCount
     * images; all picked paths are returned together.
     */
    public void selectMultiImage(final MediaMultiCallback callback,int maxCount) {
        BaseActivity activity=(BaseActivity)mActivity;
        activity.requestCameraPermissionDo(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofImage())
                        .selectionMode(2)
                        .maxSelectNum(maxCount)
                        .imageEngine(GlideImageLoader.getInstance())
                        .forResult(new ResultListener<LocalMedia>() {
                            @Override
                            public void onConfirm(List<LocalMedia> result) {
                                if (result != null && result.size() > 0) {
                                    // Paths keep the order in which the picker returned the items.
                                    List<String> list=new ArrayList<>();
                                    for (int i=0;i<result.size();i++){
                                        list.add(result.get(i).getPath());
                                    }
                                    callback.onMediaCaptured(list);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }

                        });
            }
        });
    }

    /**
     * maxCount is applied to both the general limit and the video limit, so neither can allow more
     * than the other.
     */
    public void selectMultiVideo(final MediaMultiCallback callback,int maxCount){
        BaseActivity activity=(BaseActivity)mActivity;
        activity.requestCameraPermissionDo(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofVideo())
                        .selectionMode(2)
                        .maxSelectNum(maxCount)
                        .maxVideoSelectNum(maxCount)
                        .imageEngine(GlideImageLoader.getInstance())
                        .forResult(new ResultListener<LocalMedia>() {
                            @Override
                            public void onConfirm(List<LocalMedia> result) {
                                if (result!=null&&result.size()>0){
                                    List<String> list=new ArrayList<>();
                                    for (int i=0;i<result.size();i++){
                                        list.add(result.get(i).getPath());
                                    }
                                    callback.onMediaCaptured(list);
                                }
                            }

                            @Override
                            public void onCancel() {

                            }

                        });
            }
        });
    }

    public void selectPosterMaterialTemplate(final  MaterialTemplateCallback callback){
        mMediaFragment.get().startPosterTemplateSelect(callback);
    }

    /**
     * Restricts the gallery to the JPEG, PNG and "image/jpg" mime types and needs no permission
     * callback.
     */
    public void selectStaticImage(Context context, final MediaCallback callback){
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .queryMimeTypeConditions(PictureMimeType.ofJPEG(), PictureMimeType.ofPNG(), PictureMimeType.ofPNG(), "image/jpg")
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new ResultListener<LocalMedia>() {
                    @Override
                    public void onConfirm(List<LocalMedia> result) {
                        if (result!=null&&result.size()>0){
                            LocalMedia media=result.get(0);
                            callback.onMediaCaptured(media.getPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                });
    }

    public void selectStoryMaterialTemplate(final  MaterialTemplateCallback callback){
        mMediaFragment.get().startStoryTemplateSelect(callback);
    }

    /**
     * Same permission-gated single pick as selectImage, but the gallery lists videos.
     */
    public void selectVideo(final MediaCallback callback){
        BaseActivity activity=(BaseActivity)mActivity;
        activity.requestCameraPermissionDo(new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                PictureSelector.create(mActivity)
                        .openGallery(PictureMimeType.ofVideo())
                        .selectionMode(1)
                        .imageEngine(GlideImageLoader.getInstance())
                        .forResult(new ResultListener<LocalMedia>() {
                            @Override
                            public void onConfirm(List<LocalMedia> result) {
                                if (result!=null&&result.size()>0){
                                    LocalMedia media=result.get(0);
                                    callback.onMediaCaptured(media.getPath());
                                }
                            }

                            @Override
                            public void onCancel() {

                            }

                        });
            }
        });
    }

    /**
     * Allows JPEG, WEBP and GIF, so animated formats are included, unlike selectStaticImage.
     */
    public void selectDynamicImage(Context context, final MediaCallback callback){
        PictureSelector.create(mActivity)
                .openGallery(PictureMimeType.ofImage())
                .selectionMode(1)
                .queryMimeTypeConditions(PictureMimeType.ofJPEG(), PictureMimeType.ofWEBP(), PictureMimeType.ofGIF())
                .imageEngine(GlideImageLoader.getInstance())
                .forResult(new ResultListener<LocalMedia>() {
                    @Override
                    public void onConfirm(List<LocalMedia> result) {
                        if (result!=null&&result.size()>0){
                            LocalMedia media=result.get(0);
                            callback.onMediaCaptured(media.getPath());
                        }
                    }

                    @Override
                    public void onCancel() {

                    }

                });
    }

    /**
     * whType is forwarded unchanged to TemplateSelectActivity, with REQUEST_SELECT_MATERIAL_DATA as
     * the request code.
     */
    public void selectMaterialTemplate(int whType,final MaterialTemplateCallback callback){
        mMediaFragment.get().startMaterialTemplateSelect(whType,callback);
    }

    /**
     * 这是一个无界面的fragment用于处理startActivityForResult等其他和Activity交互的需求
     */
    public static class MediaFragment extends Fragment {
        /**
         * Each field holds the callback of the most recent start call of its kind. Starting a
         * second request before the first returns redirects the earlier result to the newer
         * callback.
         */
        private MediaCallback mediaCallback;
        /**
         * Read only in the request-code 4097 branch. The element and font starts clear it, so
         * their results reach just mediaCallback.
         */
        private MediaMultiCallback multiMediaCallback;

        private MaterialTemplateCallback materialTemplateCallback;
        private KouTuCallback koutuCallback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retaining the instance keeps these callback fields alive across host recreation, so
            // a result that arrives after a rotation still finds its callback.
            setRetainInstance(true);
        }

        /**
         * Accepts only files whose extension is ttf, otf or ttc, in any letter case. The file is
         * then copied into the import location under its own name, and the callback gets the
         * copy's absolute path.
         */
        private void importFontFile(final Uri uri,final BaseActivity activity, final MediaCallback callback){
                String path = FileUtils2.getPathFromUri(activity, uri);

                String postfix=FileUtils.getFileExtension(path);
                // Example: "Font.TTF" passes this check, while "a.woff" stops here with a toast
                // and never reaches the existence check.
                if(!"ttf".equalsIgnoreCase(postfix)&&!"otf".equalsIgnoreCase(postfix)
                        &&!"ttc".equalsIgnoreCase(postfix)){
                    Toast.makeText(activity,"所选文件无法使用，请选择字体文件",Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(path) || !FileUtils.isFileExists(path)) {
                    // sdCard中没有该文件!
                    Toast.makeText(activity, "文件加载失败，文件不存在或已损坏~", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The progress dialog is closed in both onError and onNext, so neither outcome
                // leaves it showing.
                activity.showProgressDialog("文件处理中，请稍后");
                ObservableDecorator.decorate(Observable.create(new Observable.OnSubscribe<Object>() {
                    @Override
                    public void call(Subscriber<? super Object> emitter) {
                        String newPath = FileUtils2.getPathFromUri(activity, uri);
                        String name=new File(newPath).getName();
                        // The target path depends only on the file name. A file that already
                        // exists under that name is reused without copying, so two different fonts
                        // with the same name map to one file.
                        File file=new File(FileManager.get().getImportFile(name));
                        // The count is always 1, so onNext accepts the result whenever the path is
                        // non-empty.
                        NamedCount count=new NamedCount(file.getAbsolutePath(),1);
                        if(!file.exists()) {
                            try {
                                InputStream inputStream = activity.getContentResolver().openInputStream(uri);
                                OutputStream outputStream = new FileOutputStream(file);
                                LanSongFileUtil.copyFile(inputStream, outputStream);
                            } catch (IOException e) {
                                e.printStackTrace();
                                // Deleting the partial copy keeps the exists() check above from
                                // treating a half-written file as already imported on the next
                                // attempt.
                                file.delete();
                                emitter.onError(e);
                                return;
                            }
                        }
                        emitter.onNext(count);
                    }
                })).subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissProgressDialog();
                        ToastUtils2.showShort(activity, "文件处理失败");
                    }

                    @Override
                    public void onNext(Object object) {
                        activity.dismissProgressDialog();
                        NamedCount count=(NamedCount)object;
                        // The callback runs only for a non-null result with count 1 and a
                        // non-empty name; otherwise only the dialog is dismissed.
                        if(count!=null&&count.getCount()==1&&!TextUtils.isEmpty(count.getName())){
                            Toast.makeText(activity,"字体文件导入成功！",Toast.LENGTH_SHORT).show();
                            callback.onMediaCaptured(count.getName());
                        }
                    }
                });

         }

        /**
         * Runs four checks in order: empty path, file size, shorter side and longer side. Each
         * failure calls onKoutuFinish("") before showing its toast and returns without opening the
         * editor.
         */
        public void startKouTu(final String path, KouTuCallback callback) {
            koutuCallback = callback;
            if(TextUtils.isEmpty(path)){
                koutuCallback.onKoutuFinish("");
                ToastUtils2.showShort(getActivity(),"图片不存在！");
                return;
            }
            File file=new File(path);
            // The limit is 4*1024*1024 = 4,194,304 bytes. File.length() is 0 for a missing file,
            // so a missing file passes here and is caught by the dimension checks below.
            if(file.length()>4*1024*1024){
                koutuCallback.onKoutuFinish("");
                ToastUtils2.showShort(getActivity(),"请选择4兆以下的图片！");
                return;
            }
            BitmapFactory.Options options1 = new BitmapFactory.Options();
            // Only the bounds are decoded, so no pixel memory is allocated. If decoding fails,
            // outWidth and outHeight are -1, which makes leastSize -1 and rejects the file as too
            // small.
            options1.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path,options1);
            int outH =  options1.outHeight;
            int outW = options1.outWidth;
            // Example: a 3000x40 image gives leastSize 40 < 50 and is rejected as too small; a
            // 5000x3000 image gives mostSize 5000 > 4096 and is rejected as too large.
            int leastSize=(outH<outW)?outH:outW;
            int mostSize=(outH>outW)?outH:outW;
            if(leastSize<50){
                koutuCallback.onKoutuFinish("");
                ToastUtils2.showShort(getActivity(),"图片尺寸过小");
                return;
            }
            if(mostSize>4096){
                koutuCallback.onKoutuFinish("");
                ToastUtils2.showShort(getActivity(),"图片尺寸过大");
                return;
            }

            Intent intent = new Intent(getActivity(), KouTuEditActivity.class);
            intent.putExtra("path", path);
            // KOU_TU_EDIT must match the branch in onActivityResult that reads "kou_tu_path".
            startActivityForResult(intent, RequestCode.KOU_TU_EDIT);
        }

        /**
         * The 4120 used here is the value onActivityResult checks before reading the "path" extra.
         */
        public void startElementSelect(MediaCallback callback) {
            mediaCallback = callback;
            multiMediaCallback = null;
            // 这里需要把requestCode传过来，取出结果的时候做判断
            ElementSelectActivity.start(getActivity(), 4120);
        }

        /**
         * The picker accepts any MIME type, so filtering by font extension happens only later, in
         * importFontFile.
         */
        public void startLocalFontSelect(MediaCallback callback) {
            mediaCallback = callback;
            multiMediaCallback = null;
            // 这里需要把requestCode传过来，取出结果的时候做判断
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//设置类型，我这里是任意类型，任意后缀的可以这样写。
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, RequestCode.REQUEST_TEXT_CUSTOM_FONT);
        }

        /**
         * All three template starts share request code REQUEST_SELECT_MATERIAL_DATA and one
         * callback field. Only the second argument to TemplateSelectActivity differs.
         */
        public void startMaterialTemplateSelect(int whType,MaterialTemplateCallback callback) {
            materialTemplateCallback = callback;
            // 这里需要把requestCode传过来，取出结果的时候做判断
            TemplateSelectActivity.startForResult(getActivity(), 0,whType,RequestCode.REQUEST_SELECT_MATERIAL_DATA);
        }

        public void startPosterTemplateSelect(MaterialTemplateCallback callback) {
            materialTemplateCallback = callback;
            // 这里需要把requestCode传过来，取出结果的时候做判断
            TemplateSelectActivity.start(getActivity(),1, RequestCode.REQUEST_SELECT_MATERIAL_DATA);
        }

        public void startStoryTemplateSelect(MaterialTemplateCallback callback){
            materialTemplateCallback = callback;
            TemplateSelectActivity.start(getActivity(), 2, RequestCode.REQUEST_SELECT_MATERIAL_DATA);
        }

        /**
         * Only RESULT_OK is handled. A cancelled or failed result leaves the stored callbacks
         * uncalled, and any branch whose data is null is skipped.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode == Activity.RESULT_OK) {
                if (requestCode == 4097 && data != null) {
                    List<String> pathList = new ArrayList<>();
                    // Converts the picker's multiple-result payload into paths. Both the single
                    // and the multi callback may fire, with the first path and the full list
                    // respectively.
                    for (LocalMedia media : PictureSelector.obtainMultipleResult(data)) {
                        pathList.add(media.getPath());
                    }
                    if (pathList != null && !pathList.isEmpty() ) {
                        if (mediaCallback != null) {
                            mediaCallback.onMediaCaptured(pathList.get(0));
                        }
                        if (multiMediaCallback != null) {
                            multiMediaCallback.onMediaCaptured(pathList);
                        }
                    }
                }else if(requestCode==4120&&data!=null){
                    // The "path" extra is read as a Serializable and cast to String.
                    String path = (String) data.getSerializableExtra("path");
                    if (mediaCallback != null) {
                        mediaCallback.onMediaCaptured(path);
                    }
                }else if(requestCode==RequestCode.REQUEST_TEXT_CUSTOM_FONT&&data!=null){
                    // Passes the mediaCallback current at result time, which is the one from the
                    // latest startLocalFontSelect unless another start has replaced it since.
                    importFontFile(data.getData(),(BaseActivity)getActivity(),mediaCallback);
                }else if (requestCode == RequestCode.REQUEST_SELECT_MATERIAL_DATA&& data != null) {
                    // All template starts share this request code, so the result goes to whichever
                    // template callback was stored last. A missing extra delivers null.
                    MaterialTemplate template = (MaterialTemplate)data.getSerializableExtra("material_template");
                    if (materialTemplateCallback != null) {
                        materialTemplateCallback.onTemplateCaptured(template);
                    }
                }else if (requestCode == RequestCode.KOU_TU_EDIT&& data != null) {
                    // A missing "kou_tu_path" extra reaches the callback as null, which differs
                    // from the "" that startKouTu sends on rejection.
                    String koutuPath = data.getStringExtra("kou_tu_path");
                    if (koutuCallback != null) {
                        koutuCallback.onKoutuFinish(koutuPath);
                    }
                }
            }
        }
    }

    /**
     * 获取媒体文件
     */
    @Keep
    public interface MediaCallback {
        /**
         * For a font pick the path is the imported copy; for gallery picks it is the selected
         * item's path.
         */
        void onMediaCaptured(String path);
    }

    @Keep
    public interface MediaMultiCallback {
        /**
         * Paths arrive in the order the picker returned them, and the list is never empty.
         */
        void onMediaCaptured(List<String> path);
    }

    /**
     * 获取模板
     */
    @Keep
    public interface MaterialTemplateCallback {
        /**
         * May receive null when the template activity returned no "material_template" extra.
         */
        void onTemplateCaptured(MaterialTemplate template);
    }

    /**
     * 抠图
     */
    @Keep
    public interface KouTuCallback {
        /**
         * Receives "" when startKouTu rejects the input; otherwise it receives the editor's
         * "kou_tu_path" result.
         */
        void onKoutuFinish(String path);
    }

    /**
     * 懒加载包装类
     */
    public interface Lazy2<V> {
        /**
         * The implementation from getLazySingleton computes the value on the first call and
         * returns the cached value afterwards.
         */
        V get();
    }
}
