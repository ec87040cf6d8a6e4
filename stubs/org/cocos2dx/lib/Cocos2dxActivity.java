/* Stand-in for cocos2d-x's Cocos2dxActivity (an engine, not rebuilt here): no GL view and no GL thread. */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
    private static Cocos2dxActivity sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /** There is no GL thread here, so the runnable runs at once on the calling thread. */
    public void runOnGLThread(Runnable runnable) {
        runnable.run();
    }
}
