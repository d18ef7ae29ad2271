/*
 * Plays moves and menus through Player and checks the computer's answers, which a SearchThread
 * finds while state is 2. The last test runs a SearchThread directly on the live board.
 */
package org.zalrelin.midp.checkers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

/** The computer's reply, the side menu and the level menu, then the search's rules. */
public class SearchThreadTest {

  @Before
  public void newGame() throws Exception {
    Player.newGame();
  }

  @Test
  public void computerReplies() throws Exception {
    Player.tap(5, 5);
    Player.tap(4, 4);
    Player.waitForTurn();
    String status = (String) Player.get(Player.canvas, "statusMessage");
    // The status gives the from and to squares, each as a column letter and a row-plus-1 digit, so
    // the reply to side 2's opening step is a side 1 step from row 2 to row 3.
    assertTrue(status, status.matches("[a-h]3[a-h]4"));
    assertEquals(1, Player.board().sideAt(status.charAt(2) - 'a', 3));
    assertEquals(0, Player.board().pieceAt(status.charAt(0) - 'a', 2));
    // The turn is back with the player, so tapping their man on (6,6) selects it.
    Player.tap(6, 6);
    assertEquals(1, Player.state());
  }

  @Test
  public void computerPlaysWholeCompulsoryCapture() throws Exception {
    // side 1 to move, the computer thinking: (0,0) must jump (1,1), then (3,3)
    Player.load(1, "1......./.2....../......../...2..../......../......2./......../......../", 1, 2, 0);
    Player.waitForTurn();
    assertEquals(1, Player.board().pieceAt(4, 4));
    assertEquals(0, Player.board().pieceAt(1, 1) + Player.board().pieceAt(3, 3));
    // The status joins the first move's from square, a1, to the last jump's target, e5.
    assertEquals("a1e5", Player.get(Player.canvas, "statusMessage"));
  }

  @Test
  public void sideMenuHandsTheMoveToTheComputer() throws Exception {
    // Going back from the side menu, which first selects item 0, changes nothing.
    assertEquals(0, choose("sideCommand", -1));
    assertSame(Player.canvas, Player.current());
    assertEquals(2, Player.side());
    assertEquals(0, Player.state());

    // Item 1 gives the player side 1, so the computer plays side 2's opening step, from row 5 to
    // row 4.
    choose("sideCommand", 1);
    Player.waitForTurn();
    String status = (String) Player.get(Player.canvas, "statusMessage");
    assertTrue(status, status.matches("[a-h]6[a-h]5"));
    assertEquals(1, Player.side());
    Player.tap(0, 2);
    assertEquals(1, Player.state());
  }

  @Test
  public void levelMenuSetsDepthKeptBySave() throws Exception {
    // The level menu starts on item 1, and the save keeps 3, so loading undoes the later choice of
    // 0.
    assertEquals(1, choose("levelCommand", 3));
    Player.command("saveCommand");
    assertEquals(3, choose("levelCommand", 0));
    Player.command("loadCommand");
    assertEquals(3, choose("levelCommand", -1));
    assertEquals(3, ((Integer) Player.get(Player.canvas, "difficulty")).intValue());
  }

  @Test
  public void cancelledSearchLeavesBoardAlone() throws Exception {
    Board board = Player.board();
    byte[] before = Player.bytes(board);
    // Cancelled before it starts, the search returns material at once at every depth and its
    // report refuses, so even depth 6 ends quickly with the board's bytes unchanged.
    SearchThread search = new SearchThread(Player.canvas, board, 6, 2);
    search.cancel();
    search.start();
    search.join();
    assertArrayEquals(before, Player.bytes(board));
  }

  /** Opens the menu of the command, then selects the item, or goes back for -1; returns the item selected at first. */
  static int choose(String name, int item) throws Exception {
    Player.command(name);
    List list = (List) Player.current();
    int first = list.getSelectedIndex();
    if (item >= 0) {
      list.setSelectedIndex(item, true);
    }
    Player.display.commandAction((Command) Player.get(list, item >= 0 ? "selectCommand" : "backCommand"), list);
    Player.sync();
    return first;
  }
}
