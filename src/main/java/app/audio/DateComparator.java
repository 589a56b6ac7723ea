/*
 * Orders audio items newest first: for dates 200 and 100, rhs minus lhs is -100, giving -1.
 */
package app.audio;

import com.pelvovik.demo.musicvideo.mode.Audio;

class DateComparator extends AudioSortHelper.SortComparator {
	final AudioSortHelper helper;

	DateComparator(AudioSortHelper helper) {
		helper.super();
		this.helper = helper;
	}

	@Override
	public int compareItems(Audio lhs, Audio rhs) {
		return helper.compareLongs(rhs.getDate() - lhs.getDate());
	}
}
