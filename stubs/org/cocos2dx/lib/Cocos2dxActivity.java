package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * STAND-IN for the Cocos engine's activity, which is not rebuilt here: it keeps itself in sContext
 * from onCreate, and runOnGLThread runs the task at once, as there is no GL thread.
 */
public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cocos's own onCreate also loads the native library and builds its GL view; this one only
        // stores itself.
        sContext = this;
    }

    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
