package org.zalrelin.midp.common;

import java.util.TimerTask;

/**
 * Dismisses the splash screen when its timer runs out.
 */
class SplashTimeoutTask extends TimerTask
{
    private SplashCanvas splashCanvas;

    SplashTimeoutTask(SplashCanvas splashCanvas, Object unused)
    {
        this.splashCanvas = splashCanvas;
    }

    public void run()
    {
        SplashCanvas.dismissInstance(splashCanvas);
    }
}
