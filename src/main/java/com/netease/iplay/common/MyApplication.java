/*
 * Sets up the process-wide application object. onCreate stores it in a static field, starts the
 * login library with a product id and two key strings, and registers a tracker of activity
 * lifecycles. Static helpers then use that stored instance: isForeground asks the tracker and
 * runOnMainThread posts to a handler bound to the main looper.
 */
package com.netease.iplay.common;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.netease.iplay.base.ActivityLifecycleTracker;
import com.netease.loginapi.LoginManager;

public class MyApplication extends Application {
    /** Product key of the comment service; IndexTabActivity replaces it with the server's. */
    public static String appKey = "YOUR_PRODUCT_KEY";
    /**
     * Null until onCreate runs, so getInstance returns null and isForeground throws if either is
     * called before the application is created.
     */
    private static MyApplication instance;
    /**
     * Bound to the main looper when the class loads, so runOnMainThread works from any thread and
     * always runs the task later, even when called on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ActivityLifecycleTracker lifecycleTracker = new ActivityLifecycleTracker();

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that code run by the calls below can already reach the application through
        // getInstance.
        instance = this;
        // product id, server public key and client private key (hex) of the sign-in stand-in, whose
        // other halves are in stubs/server/
        LoginManager.init(this, "iplay",
                "30819f300d06092a864886f70d010101050003818d0030818902818100cb0d005d904b8b9889a3e6044a693c2125b5775745186c701c8cf9ecdfbd79f03dcf31865c14f5b7d13b7066694f15d682182eb0e6ccc8db77329d4f361aefbc03c13a0a325b1f18cca1fdb61097dde276191ddfd1dc1709cdb577b28c5f81b2980ae97af151966ffa338edb063d55e301f456904f2574a07e40f1b2dc2c74270203010001",
                "30820276020100300d06092a864886f70d0101010500048202603082025c02010002818100c529636a92ff3c28278c6b04f9ea9540e265503c313854744e370bbe059f16d53854d7695f851066b22555d126cb1d48bb3980934ff74431d3763d987b6a881d51715e3532e382393e392dda15fadcb83a83c1b5ff3ec84387abe2b8508c29d1d67eb18459e07a6f02fb888203a1b4294a82a727000fe203e038a3c34084677b0203010001028180489f722b3372286a7206daf4be4996288c3bdd4e0ea33d188a26e4805df9b7a35a5885f01e6b191b7acb1dcd2888f08475d23c7606a281d008a029181d7da41ce2d8940c63d8de088dec0e5c8da6715988f8218ba8772101e08e52a12006d058f061074a133696178bba044ba43fe525e46cf89e9960d55fbd352e7f504ceee1024100ea296678a1f6bf42ea8ddf27b5d7faf4fc2a04cb9d5f2efb7c7d95b417bafaa259c835166548bb6b3bb9a7537149bab4f145d76eae319d9b7c84c8b664426937024100d78c9d1e6da940ad7e56206933c6c208882f4ac485e6747e48020618efd0758fc5660532d6c3d92a30dd5888329bbedac6397ddaff5e6dcd882c5f2e4caa85dd024100e29ad9fd97cfafdbd41d237dcc6e8d00141f9db066453cb4470f499694f86fa0397e94516e06eac8a56dcecde36e546ed2a6a20b0c2c1bb7e2d2a5624cb830150240391c1474ff711ca5db174eb710f4d46c164911724857eafd9a6e8ed7049322d2d8e652f2495cd2a90f1156679fa10c4c42c0f0cb9965978a214e4059b00e6e31024011ba668f84060d0b9410a9dc13018680e0a0888c0e9eb7831c2ee2e0c42e203e7d653a24d32c7c78e6e8129e517f697b9d8f7871f1c2dfa5a207661cfb3e8315");
        // isForeground reports only what this tracker sees from this point on.
        registerActivityLifecycleCallbacks(lifecycleTracker);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static boolean isForeground() {
        return !instance.lifecycleTracker.isInBackground();
    }

    public void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }
}
