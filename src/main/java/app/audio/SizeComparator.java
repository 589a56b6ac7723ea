/*
 * Orders audio items by ascending size: sizes 300 and 100 differ by 200, giving 1.
 */
package app.audio;

import com.pelvovik.demo.musicvideo.mode.Audio;

class SizeComparator extends AudioSortHelper.SortComparator {
	final AudioSortHelper helper;

	SizeComparator(AudioSortHelper helper) {
		helper.super();
		this.helper = helper;
	}

	@Override
	public int compareItems(Audio lhs, Audio rhs) {
		return helper.compareLongs(lhs.getSize() - rhs.getSize());
	}
}
