package app.modules;

import android.os.IBinder;
import android.os.IInterface;

/**
 * A feature module that the device may hold apart from the app: its creator class is looked up
 * by name, its binder is wrapped by createInterface, and the result is kept until release. A
 * device without the module gives no service (null).
 */
public abstract class ModuleBase {

    private IInterface service;

    public abstract void release();

    public synchronized IInterface getService() {
        if (service == null) {
            try {
                Object creator = Class.forName(getCreatorClassName()).getDeclaredConstructor().newInstance();
                IBinder binder = creator instanceof IBinder ? (IBinder) creator : ((IInterface) creator).asBinder();
                service = createInterface(binder);
            } catch (Exception e) {
                service = null;
            }
        }
        return service;
    }

    protected abstract IInterface createInterface(IBinder iBinder) throws Exception;

    protected abstract String getCreatorClassName();

    protected abstract String getModuleName();
}
