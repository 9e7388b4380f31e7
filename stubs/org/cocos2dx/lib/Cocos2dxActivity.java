/*
 * Stand-in for the Java side of the cocos2d-x engine, which is not served here: only what the game
 * activity calls. The engine's native part, which this class would hand the package's paths to, is
 * not built.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {

    /** The engine would find its resources in this package's APK; no native engine runs here. */
    public void setPackageName(String packageName) {
    }
}
