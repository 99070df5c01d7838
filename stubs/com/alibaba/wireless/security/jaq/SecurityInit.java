// Stand-in for the JAQ security SDK's SecurityInit (com.alibaba.wireless.security.jaq): its set-up
// needs nothing here.
package com.alibaba.wireless.security.jaq;

import android.content.Context;

public class SecurityInit {

    public static void Initialize(Context context) throws JAQException {
    }
}
