/*
 * Plays through Player, which taps squares and runs commands in the running MIDlet, then tests
 * Board directly on positions read from row strings. Each test starts with New game. Tests that
 * need another position store it with Player.load as a version 1 save, with side 2 to move, state
 * 0 and level 1.
 */
package org.zalrelin.midp.checkers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The player's moves, game over, new game, save and load, then the rules they rest on. */
public class BoardTest {

  // side 2 to move: (6,6) could step, but captures come first: (0,6) may jump (1,5),
  // and (4,4) may jump (3,3), then (3,1), and is crowned on (4,0)
  static final String DOUBLE_JUMP =
      "......../...1...1/......../...1..../....2.../.1....../2.....2./......../";

  @Before
  public void newGame() throws Exception {
    Player.newGame();
  }

  @Test
  public void cursorWrapsAndTapSelects() throws Exception {
    // the margin left of the board is wider than a square
    Player.tap(-2, 6);
    // Both taps fall left of column 0, so nothing is selected and state stays 0.
    Player.tap(-1, 6);
    assertEquals(0, Player.state());
    // The tap leaves the cursor on (0,0), so UP and LEFT wrap it to row 7 and column 7, and DOWN
    // and RIGHT wrap it back.
    Player.tap(0, 0);
    Player.key(Canvas.UP);
    Player.key(Canvas.LEFT);
    assertEquals(7, Player.canvas.cursorRow);
    assertEquals(7, Player.canvas.cursorCol);
    Player.key(Canvas.DOWN);
    Player.key(Canvas.RIGHT);
    assertEquals(0, Player.canvas.cursorRow);
    assertEquals(0, Player.canvas.cursorCol);
    // Selecting the side 2 man on (5,5) sets state 1 and names its square: column 5 gives f, and
    // row 5 gives 6.
    Player.tap(5, 5);
    assertEquals(1, Player.state());
    assertEquals("f6", Player.get(Player.canvas, "statusMessage"));
  }

  @Test
  public void playerMovesThenComputer() throws Exception {
    Player.tap(2, 2);
    assertEquals(0, Player.state());
    Player.tap(5, 5);
    // (5,3) is two rows off with nothing to jump, so the move is refused and the selection is
    // dropped.
    Player.tap(5, 3);
    assertEquals(0, Player.state());
    Player.tap(5, 5);
    Player.tap(4, 4);
    assertEquals(0, Player.board().pieceAt(5, 5));
    assertEquals(2, Player.board().pieceAt(4, 4));
    Player.waitForTurn();
    assertEquals(2, Player.side());
  }

  @Test
  public void captureIsCompulsoryGoesOnAndCrowns() throws Exception {
    Player.load(1, DOUBLE_JUMP, 2, 0, 1);
    // The step from (6,6) to (5,5) is refused because side 2 has captures.
    Player.tap(6, 6);
    Player.tap(5, 5);
    assertEquals(0, Player.board().pieceAt(5, 5));
    Player.tap(4, 4);
    Player.tap(2, 2);
    // The jump to (2,2) can go on over (3,1), so the piece stays selected on column 2.
    assertEquals(1, Player.state());
    assertEquals(2, Player.canvas.fromCol);
    assertEquals(0, Player.board().pieceAt(3, 3));
    Player.tap(4, 0);
    assertEquals(4, Player.board().pieceAt(4, 0));
    assertEquals(0, Player.board().pieceAt(3, 1));
    Player.waitForTurn();
    assertEquals(2, Player.side());
  }

  @Test
  public void gameOverLastsUntilNewGame() throws Exception {
    Player.load(1, "......../......../......../...1..../....2.../......../......../......../", 2, 0, 1);
    // Side 2 takes the last side 1 piece, which sets state 3; taps change nothing until New game.
    Player.tap(4, 4);
    Player.tap(2, 2);
    assertEquals(3, Player.state());
    Player.tap(2, 2);
    assertEquals(3, Player.state());
    Player.command("newGameCommand");
    assertArrayEquals(Player.bytes(Player.board(
        "1.1.1.1./.1.1.1.1/1.1.1.1./......../......../.2.2.2.2/2.2.2.2./.2.2.2.2/")),
        Player.bytes(Player.board()));
    assertEquals(0, Player.state());
    assertEquals(2, Player.side());
  }

  @Test
  public void saveAndLoadGoOnWithTheGame() throws Exception {
    Player.load(1, DOUBLE_JUMP, 2, 0, 1);
    // Only the first jump is made, so the saved bytes end with the jumping square, 2 * 8 + 2 = 18.
    Player.tap(4, 4);
    Player.tap(2, 2);
    byte[] saved = Player.bytes(Player.board());
    Player.command("saveCommand");
    Player.command("newGameCommand");
    Player.command("loadCommand");
    assertArrayEquals(saved, Player.bytes(Player.board()));
    assertEquals(2, Player.side());
    // Mid-sequence only the piece on (2,2) may capture, so the jump from (0,6) is refused.
    Player.tap(0, 6);
    Player.tap(2, 4);
    assertEquals(2, Player.board().pieceAt(0, 6));
    Player.tap(2, 2);
    Player.tap(4, 0);
    assertEquals(4, Player.board().pieceAt(4, 0));

    Player.waitForTurn();
    saved = Player.bytes(Player.board());
    // A save marked version 2 leaves the board as it was and no record store behind.
    Player.load(2, DOUBLE_JUMP, 2, 0, 1);
    assertArrayEquals(saved, Player.bytes(Player.board()));
    assertNull(RecordStore.listRecordStores());
  }

  @Test
  public void menStepForwardKingsBothWays() throws Exception {
    Board board = Player.board("......../......../......../...1.3../......../......../......../......../");
    int[] list = new int[Board.MAX_MOVES];
    // The man on (3,3) has 2 steps down and the king on (5,3) has 4 steps; every move from square
    // 27 must end on row 4.
    assertEquals(2 + 4, board.moves(1, list));
    for (int i = 0; i < 6; i++) {
      assertTrue(list[i] >> 6 != 3 * 8 + 3 || (list[i] & 63) >> 3 == 4);
    }
  }

  @Test
  public void crowningEndsTheMove() throws Exception {
    Board board = Player.board("......../...1.1../..2...../......../......../......../......../......../");
    // The jump from (2,2) over (3,1) is coded 18 * 64 + 4; the crowned king's jump over (5,1) must
    // wait for a later turn.
    assertFalse(board.move((2 * 8 + 2) * 64 + 4));
    assertEquals(4, board.pieceAt(4, 0));
    assertTrue(board.mustCapture(2));
  }

  @Test
  public void blockedSideHasLost() throws Exception {
    // The side 2 man on (0,4) has the edge on one side, and (1,3) and (2,2) block the other.
    Board board = Player.board("......../......../..1...../.1....../2......./......../......../......../");
    assertTrue(board.isGameOver(2));
    assertFalse(board.isGameOver(1));
  }
}
