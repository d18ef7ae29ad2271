/*
 * Runs four tests in name order on the MIDlet started once in start, each going on from the screen
 * and game the last one left: the splash, the menu alerts, pausing and resuming, then exit.
 */
package org.zalrelin.midp.checkers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.zalrelin.midp.common.SplashCanvas;

/** The start, the alerts, resume and exit, in this order, on one MIDlet. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpruceCheckersTest {

  @BeforeClass
  public static void start() throws Exception {
    Player.start();
  }

  @Test
  public void test1SplashGivesWayToNewGame() throws Exception {
    assertTrue(Player.showing(SplashCanvas.class, 5000));
    Player.key(Canvas.FIRE);
    // FIRE dismisses the splash and shows the board with a new game.
    assertSame(Player.canvas, Player.current());
    assertEquals(2, Player.board().pieceAt(5, 5));
    assertEquals(1, Player.board().pieceAt(2, 2));
    assertEquals(0, Player.state());

    // Constructing a SplashCanvas with the display shows it again, and a pointer press anywhere
    // dismisses it.
    new SplashCanvas(Player.display.getDisplay(), Player.canvas);
    assertTrue(Player.showing(SplashCanvas.class, 5000));
    Player.display.pointerPressed(1, 1);
    assertTrue(Player.showing(BoardCanvas.class, 1000));

    new SplashCanvas(Player.display.getDisplay(), Player.canvas);
    assertTrue(Player.showing(SplashCanvas.class, 5000));
    // Left alone, the splash still shows after 3 s, and its timer gives way to the board within 3
    // s more.
    Thread.sleep(3000);
    assertTrue(Player.current() instanceof SplashCanvas);
    assertTrue(Player.showing(BoardCanvas.class, 3000));
  }

  @Test
  public void test2InfoAndHelpShowOverBoard() throws Exception {
    // menu rows 0 and 1, twice: the second time the menu is quicker
    for (int i = 0; i < 4; i++) {
      Player.menu(i % 2);
      assertSame(Player.get(Player.midlet, i % 2 == 0 ? "infoAlert" : "helpAlert"), Player.current());
      // Dismissing either alert returns to the board canvas.
      Player.display.commandAction(Alert.DISMISS_COMMAND, Player.current());
      Player.sync();
      assertSame(Player.canvas, Player.current());
    }
  }

  @Test
  public void test3ResumeKeepsGame() throws Exception {
    // Selects the man on (5,5) and shows the info alert before pausing, so resuming must return to
    // the board with that selection kept.
    Player.tap(5, 5);
    Player.command("infoCommand");
    MIDletAccess access = MIDletBridge.getMIDletAccess(Player.midlet);
    access.pauseApp();
    access.startApp();
    Player.sync();
    assertSame(Player.canvas, Player.current());
    assertEquals(1, Player.state());
    assertEquals(5, Player.canvas.fromCol);
  }

  @Test
  public void test4ExitEndsMidlet() throws Exception {
    // commands run at once; the ended MIDlet's display serves no sync
    Player.display.commandAction((Command) Player.get(Player.midlet, "exitCommand"), Player.canvas);
    // An ended MIDlet has no context in MIDletBridge.
    assertNull(MIDletBridge.getMIDletContext(Player.midlet));
  }
}
