/*
 * Runs the checkers game as a MIDlet: on first start it builds the board canvas, attaches eight
 * menu commands to it and hands both display and board to a splash screen. Later starts only
 * re-show the board. Command selections are routed to board actions or to one of two alerts. The
 * display field marks whether the first start has happened, and destroyApp stops the board's
 * search before the MIDlet ends.
 */
package org.zalrelin.midp.checkers;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import org.zalrelin.midp.common.SplashCanvas;

public class SpruceCheckers extends MIDlet implements CommandListener {
	
	/**
	 * Every label is passed through decodeString and every command has priority 2; commandAction
	 * tells them apart by reference, never by label.
	 */
	private Command 
		exitCommand = new Command(decodeString(emptyText), Command.OK, 2),
		infoCommand = new Command(decodeString(emptyText), Command.HELP, 2),
        helpCommand = new Command(decodeString(emptyText), Command.HELP, 2),
        newGameCommand = new Command(decodeString(emptyText), Command.SCREEN, 2),
        saveCommand = new Command(decodeString(emptyText), Command.SCREEN, 2),
        loadCommand = new Command(decodeString(emptyText), Command.SCREEN, 2),
        sideCommand = new Command(decodeString(emptyText), Command.SCREEN, 2),
        levelCommand = new Command(decodeString(emptyText), Command.SCREEN, 2);
	
	private static final String emptyTitle = "";
    private static final String emptyText = "";
	
	/**
	 * Neither alert has an image, and the constructor sets both timeouts to FOREVER so they stay
	 * until the user dismisses them.
	 */
	private Alert 
		infoAlert = new Alert(decodeString(emptyTitle),
		decodeString(emptyText), 
		null, AlertType.INFO),
        helpAlert = new Alert(decodeString(emptyTitle),
		decodeString(emptyText), 
		null, AlertType.INFO);
	
	private BoardCanvas board;
	
    /**
     * Stays null until the first startApp, which uses it to tell a first launch from a resume.
     */
    Display display = null;
    
    /**
     * Shared across instances and incremented once per construction, but only while
     * SplashCanvas.mode is non-zero.
     */
    public static int instanceCount;
    
    public SpruceCheckers() 
	{
        helpAlert.setTimeout(Alert.FOREVER);
        infoAlert.setTimeout(Alert.FOREVER);
		if (SplashCanvas.mode != 0)
			instanceCount++;
	}
    
    public void startApp() {
        if (display == null) {
            display = Display.getDisplay(this);
            board  = new BoardCanvas(this);
            board.addCommand(exitCommand);
            board.addCommand(infoCommand);
            board.addCommand(helpCommand);
            board.addCommand(newGameCommand);
            board.addCommand(loadCommand);
            board.addCommand(saveCommand);
            board.addCommand(sideCommand);
            board.addCommand(levelCommand);
            board.setCommandListener(this);
            // the splash screen switches to the board itself
            new SplashCanvas(display, board);
            // Returning here keeps the board from being set current over the splash screen.
            return;
        }
        // Resume path: the board already exists, so it is only shown again.
        display.setCurrent(board);
    }
    
    public void pauseApp() {
    }
    
    public void destroyApp(boolean unconditional) {
    	board.stopSearch();
    }
    
    public void commandAction(Command com, Displayable dis) {
        if (com == exitCommand) {  
            // notifyDestroyed does not make the platform call destroyApp, so it is called here
            // first to stop the search.
            destroyApp(false);
            notifyDestroyed();
            return;                   
        } else if (com == infoCommand) {
            // No next screen is given, so when the alert is dismissed the platform returns to the
            // screen shown before it.
            Display.getDisplay(this).setCurrent(infoAlert);
            return;
        } else if (com == helpCommand) {
        	Display.getDisplay(this).setCurrent(helpAlert);
        	return;
        } else if (com == newGameCommand) {
            board.newGame();
            return;
        } else if (com == loadCommand) {
            board.loadGame();
            return;
        } else if (com == saveCommand) {
            board.saveGame();
            return;
        } else if (com == sideCommand) {
            board.showSideMenu();
            return;
        } else if (com == levelCommand) {
            board.showLevelMenu();
            return;
        }
    }

    /**
     * XORs each character with masks[i % 5], cycling through the table, so the output has the
     * input's length; for example, index 6 uses masks[1].
     */
    private static String decodeString(String src) {
        final int[] masks = new int[] { 0x1b, 0x6, 0x3f, 0x78, 0x67 };
        final char[] buf = src.toCharArray();

        for(int i = 0; i < buf.length; i++)
            buf[i] ^= masks[i % 5];
        return new String(buf);
    }

}
