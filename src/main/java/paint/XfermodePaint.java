/*
 * Paint subclasses that preset anti-aliasing, a Porter-Duff transfer mode, or both. The byte
 * parameter only selects an anti-aliased constructor, and its value is ignored.
 */
package paint;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public final class XfermodePaint extends android.graphics.Paint {
    public XfermodePaint(byte unused) {
        super(android.graphics.Paint.ANTI_ALIAS_FLAG);
    }

    public XfermodePaint(PorterDuff.Mode mode) {
        setXfermode(new PorterDuffXfermode(mode));
    }

    //todo 优化构造函数的多余参数
    public XfermodePaint(PorterDuff.Mode mode, byte unused) {
        super(android.graphics.Paint.ANTI_ALIAS_FLAG);
        setXfermode(new PorterDuffXfermode(mode));
    }
}
