package app.audio;

import android.text.TextUtils;

import com.pelvovik.demo.musicvideo.mode.Audio;

class NameComparator extends AudioSortHelper.SortComparator {

	NameComparator(AudioSortHelper helper) {
		helper.super();
	}

	@Override
	public int compareItems(Audio lhs, Audio rhs) {
		// TextUtils.isEmpty covers null too; items with a null or empty name count as
		// greater than named ones.
		if (!TextUtils.isEmpty(lhs.getName()) && !TextUtils.isEmpty(rhs.getName())) {
			return lhs.getName().compareToIgnoreCase(rhs.getName());
		} else {
			return Boolean.compare(TextUtils.isEmpty(lhs.getName()), TextUtils.isEmpty(rhs.getName()));
		}
	}
}
