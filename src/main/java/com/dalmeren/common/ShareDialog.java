/*
 * Shows a bottom-sheet grid of apps that can receive a file of the given extension, with selected
 * targets ordered first. The constructor derives a MIME type from the extension, queries every
 * activity that handles ACTION_SEND for that type, wraps each one in a ShareTarget with a rank,
 * sorts by rank and binds the list to a four-column grid. Tapping a cell hands the package, class,
 * URI and extension to ShareUtils, then dismisses. Every dismissal, including Cancel, posts a
 * SHARE_COMPLETED event.
 */
package com.dalmeren.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalmeren.data.MessageEvent;
import com.dalmeren.ui.R;
import com.dalmeren.util.ShareUtils;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@Keep
public class ShareDialog extends BottomSheetDialog {
    private RecyclerView mRecyclerView;
    /**
     * Filled and sorted once in the constructor; the adapter and click handler both index into it,
     * so its order is the on-screen order.
     */
    private List<ShareTarget> mData = new ArrayList<>();
    private ShareAdapter mAdapter;
    private Uri mUri;
    private String mFileExt;
    private PackageManager mPackageManager;

    /**
     * One share-capable activity; position is a sort rank from getPositionByPackageName, where
     * lower values appear earlier.
     */
    public class ShareTarget implements Comparable<ShareTarget>{
        public Drawable icon;
        public String label;
        public String appName;
        public String className;
        public String packageName;
        public int position;

        @Override
        public int compareTo(@NonNull ShareTarget o) {
            // Ties compare equal, and Collections.sort is stable, so targets with the same rank
            // keep the order the package manager returned.
            return Integer.compare(position, o.position);
        }
    }

    @SuppressLint("WrongConstant")
    public ShareDialog(@NonNull Context context,  Uri uri, String fileExt) {
        super(context);

        mPackageManager = context.getPackageManager();

        mUri = uri;
        mFileExt = fileExt;

        setContentView(R.layout.dialog_share);
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Gives every cell a 20-pixel margin on all four sides.
                outRect.set(20,20,20,20);
            }
        });


        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addCategory(intent.CATEGORY_DEFAULT);
        // The extension is looked up without a leading dot, so callers should pass something like
        // "mp4", not ".mp4".
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExt);
        intent.setType(mime);
        PackageManager pm = context.getApplicationContext().getPackageManager();
        // Flag 0 applies no extra filtering.
        List<ResolveInfo> mApps = pm.queryIntentActivities(intent, 0);
        if (mApps != null && !mApps.isEmpty()) {
            for (ResolveInfo info : mApps) {
                ShareTarget target = new ShareTarget();
                target.packageName = info.activityInfo.packageName;
                target.className = info.activityInfo.name;
                target.label = info.loadLabel(pm).toString();
                // appName is filled but not shown; the grid shows label, the activity's own label.
                target.appName = getAppName(info.activityInfo.packageName);
                target.icon = info.loadIcon(pm);
                target.position = getPositionByPackageName(target.packageName, target.className);
                mData.add(target);
            }
        }
        // Example: a query returning [unlisted app, first-listed package's ShareImgUI] gets ranks
        // [5, 0] and sorts to [ShareImgUI, unlisted app].
        Collections.sort(mData);
        mAdapter = new ShareAdapter();
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Maps a share activity to a fixed rank: 0 and 1 for the preferred activities of the first two
     * packages, 2 and 3 for the next two packages, 4 for any other activity of the first two
     * packages, and 5 for all others.
     */
    private int getPositionByPackageName(String packageName, String className){
        switch (packageName){
            case "com.tencent.mm":
                if("com.tencent.mm.ui.tools.ShareToTimeLineUI".equals(className)
                    || "com.tencent.mm.ui.tools.ShareImgUI".equals(className)){
                    return 0;
                }else{
                    return 4;
                }
            case "com.tencent.mobileqq":
                if("com.tencent.mobileqq.activity.JumpActivity".equals(className)){
                    return 1;
                }else{
                    return 4;
                }
            case "com.ss.android.ugc.aweme":
                return 2;
            case "com.smile.gifmaker":
                return 3;
            default:
                return 5;
        }
    }

    class ShareViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        ImageView icon;
        TextView appName;
        public ShareViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            appName = itemView.findViewById(R.id.appName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION appears while the adapter is changing, so the click is ignored rather
            // than indexing mData with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                ShareTarget target = mData.get(position);
                ShareUtils.share(getContext(), target.packageName, target.className, mUri, mFileExt);
                // Dismissing after starting the share also posts the completion event below.
                dismiss();
            }
        }
    }

    class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder>{

        @Override
        public int getItemCount() {
            return mData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ShareViewHolder holder, int position) {
            ShareTarget data = mData.get(position);
            holder.appName.setText(data.label);
            holder.icon.setImageDrawable(data.icon);
        }

        @NonNull
        @Override
        public ShareViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ShareViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, parent, false));
        }
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Posted on every dismissal, so subscribers receive it for Cancel, an outside tap or an
        // actual share alike.
        org.greenrobot.eventbus.EventBus.getDefault().post(new MessageEvent(MessageEvent.SHARE_COMPLETED));
    }

    /**
     * Returns null if the package cannot be found or on any other exception, so callers must
     * accept a null name.
     */
    public String getAppName(String pkName) {
        if (mPackageManager != null) {
            try {
                PackageInfo info = mPackageManager.getPackageInfo(pkName, 0);
                return mPackageManager.getApplicationLabel(info.applicationInfo).toString();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
