package app.media;

import app.edit.callback.TextListener;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.fragment.book.ModifyBackgroundFragment;

/** Makes the select screen's book library: the book background panel, which reports the picked file's path. */
public class BookFragmentFactory {

    public BaseFragment createFragment(TextListener listener) {
        ModifyBackgroundFragment fragment = ModifyBackgroundFragment.newInstance();
        fragment.setListener(listener);
        return fragment;
    }
}
