/*
 * Stand-in for the Cocos engine's activity (not the engine): an Activity that remembers the
 * running instance and runs GL-thread tasks in order, here on the caller's thread.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static Context getContext() {
        return sContext;
    }

    public synchronized void runOnGLThread(Runnable runnable) {
        // Runs now; the engine queues it.
        runnable.run();
    }
}
