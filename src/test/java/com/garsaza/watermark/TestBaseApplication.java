package com.garsaza.watermark;

import com.garsaza.watermark.manager.ActivityStackManager;
import com.garsaza.watermark.manager.TokenManager;
import com.garsaza.watermark.manager.UserManager;
import com.garsaza.watermark.manager.UserViewModeManager;
import com.garsaza.watermark.utils.SharePreUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * The application Robolectric creates for each test in place of BaseApplication (it takes "Test" + the manifest's
 * application class when there is one). All tests share one JVM, but each test is a new start of the app's process:
 * before the app's own onCreate, the statics that a process holds and that would outlive the test are made afresh:
 * the preference store (else the previous test's agreement and login stay saved), the database helper (else it keeps
 * the first test's database), the activity stack (else it stays
 * registered with the previous test's application), the event bus (else the previous tests' screens still receive
 * events), and the logged-in user with the goods and coupons loaded for them. Other singletons (HTTP clients,
 * download manager) live for the whole JVM.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        set(SharePreUtils.class, "kv", null);
        set(ActivityStackManager.class, "manager", null);
        set(EventBus.class, "defaultInstance", null);
        set(com.garsaza.watermark.db.DbHelper.class, "mDbHelper", null);
        super.onCreate();
        TokenManager.getInstance().setToken(null);
        renew(UserManager.class.getName() + "$Holder");
        renew("com.garsaza.watermark.manager.UserViewModeManager$Holder");
        renew("com.garsaza.watermark.manager.VipManager$Holder");
        // A process's first MainActivity makes the user's LiveData; an answer to the previous test's request may
        // arrive before this test's MainActivity does.
        UserViewModeManager.getInstance().getLiveData();
    }

    /** Replaces a holder's `manager` with a new instance, as a new process would build it. */
    private static void renew(String holder) {
        try {
            Field field = Class.forName(holder).getDeclaredField("manager");
            Constructor<?> constructor = field.getType().getDeclaredConstructor();
            constructor.setAccessible(true);
            set(field.getDeclaringClass(), "manager", constructor.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Class<?> owner, String name, Object value) {
        try {
            Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
