package cn.ralvonex.light;

import cn.ralvonex.config.UserConfigurationUtils;
import cn.ralvonex.light.context.ApplicationController;
import cn.ralvonex.module.EventHandlerManager;
import cn.ralvonex.user.LoginUserManager;

import android.support.v4.content.FileProvider;

import com.bumptech.glide.request.target.ViewTarget;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Base of the tests that run the app under Robolectric. Robolectric makes a new LightApplication for every
 * test but keeps the statics of the app and its libraries: what a new process would not have is cleared after
 * each test (Glide's view tag id, which it lets be set only once, the logged-in user, the user settings kept
 * in memory, the screens registered for the app's events and the folders FileProvider read from this test's app).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @After
    public void clearProcessState() throws Exception {
        Global.UserInfo.CurrentUser = null;
        LoginUserManager.logout(ApplicationController.getConfiguration(RuntimeEnvironment.getApplication()));
        Field settings = UserConfigurationUtils.class.getDeclaredField("userConfigurationReference");
        settings.setAccessible(true);
        ((AtomicReference<?>) settings.get(null)).set(null);
        // the screens of this test registered for the app's events and were never destroyed
        Field listeners = EventHandlerManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(EventHandlerManager.getInstance())).clear();
        forgetFileProviderFolders();
        for (String name : new String[] {"tagId", "isTagUsedAtLeastOnce"}) {
            Field field = ViewTarget.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, name.equals("tagId") ? null : Boolean.FALSE);
        }
    }

    /** FileProvider keeps the folders of the first app that asked; a package installed or a photo taken on a later test lies in that test's folders. */
    protected static void forgetFileProviderFolders() throws Exception {
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        synchronized (roots.get(null)) {
            ((Map<?, ?>) roots.get(null)).clear();
        }
    }
}
