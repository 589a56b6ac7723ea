/*
 * Singleton module that obtains an image segmenter from a remote binder. The holder class creates
 * the instance lazily on the first getInstance call. The class supplies the creator class name and
 * the module name strings to its base class, and createInterface turns the binder into a
 * segmenter. release does nothing.
 */
package app.segmentation2;

import android.os.IBinder;
import android.os.IInterface;

import app.segmentation.SegmentCreator;
import app.modules.ModuleBase;

/**
 * Image segment service
 */
public class SegmentationService extends ModuleBase {

    private static final class InstanceHolder {
        static SegmentationService instance = new SegmentationService();
    }

    public static SegmentationService getInstance() {
        return InstanceHolder.instance;
    }

    private SegmentationService() {
    }

    @Override
    public void release() {

    }

    @Override
    public synchronized IInterface getService() {
        return super.getService();
    }

    @Override
    protected IInterface createInterface(IBinder iBinder) throws Exception {
        // The binder is wrapped as a SegmentCreator proxy and asked for a new segmenter, which is
        // returned as the module's service interface.
        SegmentCreator creator = SegmentCreator.Stub.asInterface(iBinder);
        return creator.newSegmenter();
    }

    @Override
    protected String getCreatorClassName() {
        return "com.huawei.hms.mlkit.imgseg.Creator";
    }

    @Override
    protected String getModuleName() {
        return "huawei_module_mlkit_imgseg";
    }
}
