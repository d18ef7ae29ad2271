/*
 * Shows a full-screen splash that hands the display to a given next screen on a key press, a
 * pointer press or a 5-second timer. The constructor makes the canvas current, and showNotify then
 * arms the timer and starts a thread that, in mode 0, repaints every 500 ms while toggling frame.
 * paint draws the embedded image on frame 0 and two text lines otherwise, so mode 0 alternates
 * between them. dismiss clears running, which lets the mode-0 loop return, cancels the timer and
 * switches to the next screen.
 */
package org.zalrelin.midp.common;

import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This class provides a splash screen Canvas which is dismissed either by pressing a key, or after a timer times it out.
 */
public class SplashCanvas extends javax.microedition.lcdui.Canvas implements Runnable
{
    private Display display;
    private Displayable nextDisplayable;
    private Timer timer = new Timer();
    private Image image = null;
    /**
     * Set just before the animation thread starts and cleared by dismiss, and the run loop polls
     * it.
     */
    private boolean running = false;
    private boolean active = true;
    /**
     * Alternates between 0 and 1: 0 draws the image, 1 skips it.
     */
    private int frame = 0;

    // blank placeholder: a 1x1 white PNG
    private byte[] imageData = new byte[] { 
        -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1, 0, 0,
        0, 1, 8, 0, 0, 0, 0, 58, 126, -101, 85, 0, 0, 0, 10, 73, 68, 65, 84, 120, -100,
        99, -8, 15, 0, 1, 1, 1, 0, -79, 56, -10, 20, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66,
        96, -126
    };
    
    public SplashCanvas(Display display, Displayable nextDisplayable)
    {
        this.display = display;
        this.nextDisplayable = nextDisplayable;
        // The canvas becomes visible at construction, so the timer and thread start from
        // showNotify once the platform shows it.
        display.setCurrent(this);
    }

    protected void keyPressed(int keyCode)
    {
        dismiss();
    }

    protected void paint(Graphics graphics)
    {
        graphics.setColor(0xFFFFFF);
        graphics.fillRect(0, 0, getWidth(), getHeight());

        // In mode 0 the image is decoded from imageData once, on the first paint, and kept for
        // later frames. A decoding failure is printed and leaves only the white background.
        if (mode == 0)
        {
			if (image == null)
			{
				try
				{
					image = Image.createImage(imageData, 0,
											  imageData.length);
				}
				catch (Exception e)
				{
					System.out.println(e.getMessage());
					System.out.println(e);
					return;
				}
			}
        }
		if (frame == 0)
		{
			graphics.drawImage(image, getWidth()/2, getHeight()/2,
							   Graphics.HCENTER | Graphics.VCENTER);
			// In mode 0, frame 0 shows only the image. In other modes the text is drawn over it.
			if (mode == 0) return;
		}

		graphics.setColor(0);
		Font font = Font.getDefaultFont();
        // The first line sits one font height above the centre and the second starts at the
        // centre, so the pair stacks just above and at mid-screen.
        graphics.drawString(decode(""),
			getWidth()/2, getHeight()/2 - font.getHeight(),
			Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(decode(""),
			getWidth()/2, getHeight()/2,
			Graphics.HCENTER | Graphics.TOP);
    }

    protected void pointerPressed(int x, int y)
    {
        dismiss();
    }

    protected void showNotify()
    {
        // SplashTimeoutTask receives this canvas and runs once after 5000 ms.
        timer.schedule(new SplashTimeoutTask(this, null), 5000L);
        running = true;
        new Thread(this).start();
    }

    private void dismiss()
    {
        running = false;
        // Cancelling drops the pending timeout task if it has not run yet.
        timer.cancel();
        display.setCurrent(nextDisplayable);
    }
    
    public void run()
    {
        try
        {
            // Trace in mode 0: running is already true, so the first pass clears checkRunning, and
            // the next sleeps 500 ms, repaints and flips frame, then checks running again. Once
            // dismiss clears running, the thread returns.
            boolean checkRunning = mode == 0;
            while (true)
            {
				if (checkRunning)
				{
					if (running)
					{
						checkRunning = false;
						continue;
					}
					// The loop exits only here, with mode 0 and running cleared, or through an
					// interruption.
					if (mode == 0) return;
				}
				else
				{
					Thread.sleep(500L);
					repaint();
				}
				frame = (frame + 1) % 2;
				checkRunning = true;
            }
        }
        catch (InterruptedException e) { }
    }

    /**
     * Gives package-level, static access to a given splash's private dismiss.
     */
    static void dismissInstance(SplashCanvas splashCanvas)
    {
        splashCanvas.dismiss();
    }

	/**
	 * Zero selects the lazy image load, an image-only first frame and a run loop that ends after
	 * dismiss. Other values skip the image load.
	 */
	public static int mode;
    
    // Reverses the XOR obfuscation applied to string constants.
    private static String decode(String encoded)
    {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        
        for (int index = 0; index < length; index++)
        {
            int key;

            switch (index % 5)
            {
                case 0: 
                {
                    key = 95;
                    break;
                }
                case 1: 
                {
                    key = 100;
                    break;
                }
                case 2: 
                {
                    key = 24;
                    break;
                }
                case 3: 
                {
                    key = 29;
                    break;
                }
                default: 
                {
                    key = 9;
                }
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars);
    }    
}
