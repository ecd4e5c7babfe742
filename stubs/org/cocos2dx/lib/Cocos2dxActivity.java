// Cocos engine stand-in: the lobby activity base without an engine. There is no GL thread, so
// runOnGLThread runs on the UI thread.
package org.cocos2dx.lib;

import com.example.littleGame.BaseActivity;

public abstract class Cocos2dxActivity extends BaseActivity {

    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
