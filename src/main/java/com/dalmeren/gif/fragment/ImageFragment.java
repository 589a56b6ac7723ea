/*
 * Shows one image from the shared ImageStore.images list, chosen by the index that newInstance
 * stores in the fragment arguments under "position". The item is looked up and loaded again on
 * every resume, so the fragment shows whatever item holds that index at that moment.
 */
package com.dalmeren.gif.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.dalmeren.common.BaseFragment;
import com.dalmeren.ui.R;

import model.ImageItem2;

import data.ImageStore;

import com.bumptech.glide.signature.ObjectKey;

public class ImageFragment extends BaseFragment {

    ImageView imageView;

    /**
     * Fragments are recreated from their arguments, so the index is kept in a Bundle instead of a
     * field.
     */
    public static ImageFragment newInstance(int index) {
        ImageFragment fragment = new ImageFragment();
        Bundle args = new Bundle();
        args.putInt("position", index);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        imageView = (ImageView) view.findViewById(R.id.iv_pic);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image, null);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs arguments set by newInstance and an index still inside the list. Type 1 items go
        // through Glide keyed by the item's key; other items set their Bitmap directly.
        int position = getArguments().getInt("position");
        ImageItem2 imageItem = ImageStore.images.get(position);
        if (imageItem.getType() == 1) {
            Glide.with(getActivity())
                    .load(imageItem.getSource())
                    .signature(new ObjectKey(imageItem.getKey()))
                    .placeholder(R.drawable.placeholder_default)
                    .into(imageView);
        } else {
            imageView.setImageBitmap(imageItem.getBitmap());
        }
    }
}
