/*
 * Empties static SDK state by reflection and then runs PZApplication's onCreate, so each test in a
 * class starts as a fresh process would. set works on PZAnalyticsSDK: with the INSTANCE object as
 * target it writes that object's fields, and with null it writes static fields. reset writes a
 * static field of any class.
 */
package testsupport;

import android.app.Application;

import com.dravorio.sdk.PZApplication;
import com.dravorio.sdk.data.PZAppData;
import com.dravorio.sdk.mbi.EventHandler;
import com.dravorio.sdk.mbi.PZAnalyticsSDK;
import com.dravorio.sdk.utils.PZDevice;

import java.lang.reflect.Field;

/**
 * The manifest's PZApplication as in a new process: static state lasts between the tests of one
 * class (one JVM), so the MBI state a process holds (the handler, launch, session, started
 * activities, the attribute maps, the logged-in user and the advertising id looked up) is emptied
 * before PZApplication starts.
 * Use with @Config(application = ...).
 */
public class NewProcessApplication extends PZApplication {

    @Override
    public void onCreate(Application application) {
        try {
            Field instance = PZAnalyticsSDK.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            set(instance.get(null), "eventHandler", null);
            set(null, "startedActivities", 0);
            set(null, "sessionOpen", false);
            set(null, "userId", null);
            reset(PZAppData.class, "mbiAttrs", null);
            reset(PZAppData.class, "aPFBaseAttrs", null);
            reset(PZAppData.class, "fpid", "");
            reset(PZDevice.class, "googlePlayAdId", "");
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        EventHandler.launch_id = "";
        EventHandler.session_id = "";
        // The reset comes before super.onCreate, so PZApplication starts from the emptied values.
        super.onCreate(application);
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        // getDeclaredField sees only fields declared on that exact class, so the target's runtime
        // class must declare the field itself.
        Field field = (target == null ? PZAnalyticsSDK.class : target.getClass()).getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private static void reset(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
