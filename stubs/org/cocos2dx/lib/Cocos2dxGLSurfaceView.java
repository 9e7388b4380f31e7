/*
 * Stand-in for the cocos2d-x engine's game view, which is not served here: a plain GLSurfaceView that
 * the game activity's layout inflates. No renderer is set, since the engine's native renderer is not
 * built.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
