package com.sytalia.daiyu;
import android.app.NotificationManager;
import android.content.Context;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Method;
public class ProbeJobs10Test extends AppTest {
    @Test
    public void probe() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Method s = nm.getClass().getDeclaredMethod("getService");
        s.setAccessible(true);
        Object sINM = s.invoke(nm);
        System.out.println("INM " + sINM + " " + (sINM == null ? null : sINM.getClass()));
        Method m = sINM.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, Integer.TYPE);
        m.setAccessible(true);
        System.out.println("RES " + m.invoke(sINM, context.getPackageName(), context.getApplicationInfo().uid));
    }
}
