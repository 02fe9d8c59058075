/*
 * Stand-in for the cocos2d-x engine's activity, which the engine's build brings and which is not
 * served here. As the engine does, it loads the game's native library "app" and shows the view that
 * onCreateView() returns. There is no renderer.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("app");
        setContentView(onCreateView());
    }

    public Cocos2dxGLSurfaceView onCreateView() {
        return new Cocos2dxGLSurfaceView(this);
    }
}
