package org.cocos2dx.lib;

import android.util.Log;

/**
 * STAND-IN for the Cocos script bridge, which is not rebuilt here: evalString only logs the script
 * under the tag "Cocos2dxJavascriptJavaBridge".
 */
public class Cocos2dxJavascriptJavaBridge {
    /**
     * Cocos runs the script in its JavaScript engine; here nothing is evaluated.
     */
    public static void evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", "evalString(" + script + ")");
    }
}
