// Plain stand-in for a third-party SDK's start-up call (fsf.fgsays.mc.cf.SdkInitializer), made once
// at launch: it does nothing.
package fsf.fgsays.mc.cf;

import android.content.Context;

public class SdkInitializer {

    public static void init(Context context) {
    }
}
