/*
 * Runs a checkers board screen on a MIDP device. It draws a Board into an offscreen image, moves a
 * cursor by keys or pointer, and after each accepted move starts a SearchThread that plays the
 * next turn. handleSelect asks the Board to try a move, and switchTurn then either starts a search
 * or returns to idle. The search thread reports back through applyMove, which holds this canvas's
 * lock, as do the input handlers when they check the state. state and playerSide are shared by
 * input, search callbacks and save/load, and each change redraws the buffer before repaint copies
 * it to the screen.
 */
package org.zalrelin.midp.checkers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/** Interactive 8x8 checkers board. */
class BoardCanvas extends Canvas {

  /**
   * Written first as a long by saveGame; loadGame rejects any record whose leading long differs,
   * and the rejection then deletes the store.
   */
  private static final int    SAVE_VERSION  = 1;
  private static final int    DEFAULT_LEVEL = 1;

  private String              statusMessage = "";

  /**
   * Gives access to the shared Display used for screen switches and colour detection.
   */
  SpruceCheckers               midlet;

  private Font                 font;

  /**
   * Offscreen image sized to the whole canvas; drawBoard renders into it and paint only copies it,
   * so any change needs drawBoard before repaint.
   */
  Image                        buffer        = null;

  private int                  canvasWidth;
  private int                  canvasHeight;
  private int                  cellWidth;
  private int                  cellHeight;
  private int                  boardX;
  private int                  boardY;

  // Image index of a square without a playing field
  private static final int     OTHER_SQUARE  = 5;

  /**
   * Indices 0 to 4 are the value returned by board.pieceAt (0 empty, 1 to 4 pieces, 3 and 4
   * crowned), and OTHER_SQUARE holds the non-playing square.
   */
  private Image[]              pieceImages   = new Image[6];

  // Color slots:
  // 0..1:  Squares
  // 2:     Shadow
  // 3..5:  Colors of piece types 1 and 3
  // 6..8:  Colors of piece types 2 and 4
  // 9..10: Highlight frame colors
  private static final int SLOT_PLAYING_SQUARE = 0;
  private static final int SLOT_OTHER_SQUARE = 1;
  private static final int SLOT_SHADOW = 2;
  private static final int SLOT_FILL_1 = 3;
  private static final int SLOT_OUTLINE_1 = 4;
  private static final int SLOT_CROWN_1 = 5;
  private static final int SLOT_FILL_2 = 6;
  private static final int SLOT_OUTLINE_2 = 7;
  private static final int SLOT_CROWN_2 = 8;
  private static final int SLOT_FRAME_DARK = 9;
  private static final int SLOT_FRAME_LIGHT = 10;

  // Palette
  private static final int COLOR_BLACK = 0x000000;
  private static final int COLOR_DARK = 0x404040;
  private static final int COLOR_GREY = 0x808080;
  private static final int COLOR_WHITE = 0xFFFFFF;

  private static final int [] PALETTE_DEFAULT = {
    COLOR_GREY, COLOR_WHITE, COLOR_DARK,
    COLOR_WHITE, COLOR_BLACK, COLOR_DARK,
    COLOR_BLACK, COLOR_DARK, COLOR_WHITE,
    COLOR_BLACK, COLOR_WHITE };
  private static final int [] PALETTE_FOUR = {
    COLOR_GREY, COLOR_WHITE, COLOR_BLACK,
    COLOR_WHITE, COLOR_BLACK, COLOR_GREY,
    COLOR_DARK, COLOR_BLACK, COLOR_WHITE,
    COLOR_BLACK, COLOR_WHITE };
  private static final int [] PALETTE_MONO = {
    COLOR_BLACK, COLOR_WHITE, COLOR_BLACK,
    COLOR_WHITE, COLOR_BLACK, COLOR_BLACK,
    COLOR_BLACK, COLOR_WHITE, COLOR_WHITE,
    COLOR_BLACK, COLOR_WHITE };

  /**
   * Points at one of the three shared arrays, and createPieceImage compares it by reference
   * against PALETTE_MONO, so it must be one of them and not a copy.
   */
  private int [] palette;

  // State
  private static final int    STATE_IDLE      = 0;

  private static final int    STATE_SELECTED  = 1;

  private static final int    STATE_THINKING  = 2;

  private static final int    STATE_GAME_OVER = 3;

  private int                 state;              // IDLE, SELECTED, THINKING, GAME_OVER

  private Board               board;

  /**
   * Side whose turn it is; switchTurn flips it between 2 and 1 after every completed move, and the
   * search thread is started with it.
   */
  private int                 playerSide      = 2;

  private SearchThread        searchThread    = null;

  /**
   * Zero-based menu level; startSearch passes difficulty + 1 to the search, so the default of 1
   * searches at 2.
   */
  private int                 difficulty      = DEFAULT_LEVEL;

  // Cursor position and currently selected square (board coords)
  int                         cursorRow       = 5, cursorCol = 5;

  /**
   * Square picked as the move source; it only matters while state is STATE_SELECTED.
   */
  int                         fromRow         = 5, fromCol = 5;

  // Constructor

  BoardCanvas(SpruceCheckers checkers) {
    midlet = checkers;

    board = new Board();

    font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    canvasWidth = getWidth();
    canvasHeight = getHeight();
    buffer = Image.createImage(canvasWidth, canvasHeight);

    // One pixel is kept for the right/bottom border line, and the text row below the board is
    // reserved before the vertical division. Example: 176x208 with a 14-pixel font gives 175/8 =
    // 21 and 193/8 = 24, so both become 21.
    cellWidth = (canvasWidth - 1) / 8;
    cellHeight = (canvasHeight - font.getHeight() - 1) / 8;
    if (cellHeight < cellWidth) {
      cellWidth = cellHeight;
    } else {
      cellHeight = cellWidth;
    }
    // Centres the board, one pixel left of centre: with the numbers above, ((176 - 168) >> 1) - 1
    // = 3 and ((208 - 14 - 168) >> 1) - 1 = 12.
    boardX = Math.max(0, ((canvasWidth - cellWidth * 8) >> 1) - 1);
    boardY = Math.max(0,
                      ((canvasHeight - font.getHeight() - cellWidth
                          * 8) >> 1) - 1);

    // Palette
    if (!checkers.display.isColor()) {
      // Grey-level displays pick a palette by shade count: more than four uses the default,
      // exactly four uses PALETTE_FOUR, and two uses PALETTE_MONO, which also drops shadows in
      // createPieceImage.
      if (checkers.display.numColors() > 4) {
        palette = PALETTE_DEFAULT;
      } else if (checkers.display.numColors() == 4) {
        palette = PALETTE_FOUR;
      } else {
        palette = PALETTE_MONO;
      }
    } else {
      palette = PALETTE_DEFAULT;
    }

    // The palette must already be set here, since createPieceImage reads it to colour every square
    // and piece.
    for (int i = 0; i < OTHER_SQUARE; i++) {
      pieceImages[i] = createPieceImage(i, cellWidth, cellHeight);
    }

    pieceImages[OTHER_SQUARE] =
          createPieceImage(OTHER_SQUARE, cellWidth, cellHeight);

    // Runs last because it draws into the buffer with the piece images built above.
    newGame();

  }

  // Game lifecycle

  /** Starts a new game. */
  void newGame() {

    // Any running search is cancelled before the board is reset, so no stale result is applied to
    // the new position.
    stopSearch();
    board.reset();
    playerSide = 2;
    state = STATE_IDLE;
    statusMessage = decodeString("");
    drawBoard();
    System.gc();
    repaint();

  }

  /** Loads the saved game from the record store. */
  void loadGame() {

    // Stopping first lets refreshStatus at the end restart a search cleanly if the loaded state is
    // thinking.
    stopSearch();

    RecordStore rs = null;
    DataInputStream input = null;

    try {
      rs = RecordStore.openRecordStore(decodeString(""), false);
      if (rs.getNumRecords() != 0) {
        // The game is always kept in record id 1, the one saveGame adds or overwrites.
        byte[] data = rs.getRecord(1);
        input = new DataInputStream(new ByteArrayInputStream(data));

        long version = input.readLong();
        if (version != SAVE_VERSION) {
          throw new Exception(decodeString(""));
        }

        DebugLog.log(decodeString(""));
        // Everything is read into temporaries and assigned only after all reads succeed, so a
        // short or bad record leaves the current game unchanged. Reads must stay in saveGame's
        // write order: long, board, three ints.
        Board tempBoard = new Board();
        tempBoard.read(input);

        DebugLog.log(decodeString(""));
        int tempSide = input.readInt();

        DebugLog.log(decodeString(""));
        int tempState = input.readInt();

        DebugLog.log(decodeString(""));
        int tempDifficulty = input.readInt();

        DebugLog.log(decodeString("") + tempDifficulty);

        input.close();
        input = null;
        rs.closeRecordStore();
        rs = null;

        board = tempBoard;
        playerSide = tempSide;
        state = tempState;
        difficulty = tempDifficulty;
      } else {
        rs.closeRecordStore();
      }
    } catch (Exception e) {
      // Data cannot be loaded, likely corrupted; delete it
      DebugLog.log(e.toString());
      // Any failure, including the version mismatch, closes what is open and deletes the whole
      // store, so the next load finds nothing and keeps the current game.
      try {
        if (input != null) {
          input.close();
        }
        if (rs != null) {
          rs.closeRecordStore();
        }
        RecordStore.deleteRecordStore(decodeString(""));
        DebugLog.log(decodeString(""));
      } catch (Exception f) {
        // Ignore
      }
    }

    refreshStatus();

  }

  /** Saves the current game state to the record store. */
  void saveGame() {

    // The search is halted so the board is not changed while being written; it is restarted below
    // if the saved state is thinking.
    stopSearch();

    RecordStore rs = null;
    DataOutputStream output = null;

    try {
      rs = RecordStore.openRecordStore(decodeString(""), true);

      ByteArrayOutputStream buffer = new ByteArrayOutputStream(512);
      output = new DataOutputStream(buffer);

      output.writeLong(SAVE_VERSION);
      board.write(output);
      output.writeInt(playerSide);
      output.writeInt(state);
      output.writeInt(difficulty);

      // An empty store gets its first record, which becomes id 1; otherwise record 1 is
      // overwritten, keeping one saved game.
      if (rs.getNumRecords() == 0) {
        rs.addRecord(buffer.toByteArray(), 0, buffer.size());
      } else {
        rs.setRecord(1, buffer.toByteArray(), 0, buffer.size());
      }
    } catch (Exception e) {
      // Cannot save; ignore
    } finally {
      try {
        if (output != null) {
          output.close();
          output = null;
        }
        if (rs != null) {
          rs.closeRecordStore();
          rs = null;
        }
      } catch (Exception e) {
        /* ignore */
      }
    }

    // Restarts the search halted above; searchThread is null after stopSearch, so startSearch does
    // not throw.
    if (state == STATE_THINKING) {
      startSearch();
    }

  }

  /** Returns to the board after a menu selection or dialog. */
  void resume() {

    midlet.display.setCurrent(this);
    refreshStatus();

  }

  /** Shows the side-selection menu. */
  void showSideMenu() {

    stopSearch();
    midlet.display.setCurrent(new ColorChoiceList(this, currentSide()));

  }

  /** Called when the player chooses a side. Toggles the computer's turn if the side changed. */
  void onSideSelected(int side) {

    // Nothing changes if the chosen side equals currentSide; otherwise thinking is toggled so the
    // other side gets the move.
    midlet.display.setCurrent(this);
    if (side != currentSide()) {
      toggleAiThinking();
    }

  }

  /**
   * Returns playerSide when not thinking and the opposite side while thinking: playerSide 1 and
   * thinking gives 2, playerSide 2 and thinking gives 1.
   */
  int currentSide() {

    boolean sideTwo = (playerSide == 1 && state == STATE_THINKING)
        || (playerSide == 2 && state != STATE_THINKING);
    return sideTwo ? 2 : 1;

  }

  void toggleAiThinking() {

    // The search is stopped before the state flips, so refreshStatus can start a fresh one when
    // the new state is thinking.
    stopSearch();
    state = state == STATE_THINKING ? STATE_IDLE : STATE_THINKING;
    refreshStatus();

  }

  // Level selection

  /** Shows the level-selection menu. */
  void showLevelMenu() {

    stopSearch();
    midlet.display.setCurrent(new PlayerMenuList(this, difficulty));

  }

  /** Sets the AI search difficulty and resumes the game. */
  void setDifficulty(int level) {

    difficulty = level;
    midlet.display.setCurrent(this);
    refreshStatus();

  }

  // Drawing

  protected void paint(Graphics g) {

    g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);

  }

  /**
   * Draws every square from pieceImages, then the cursor frame, the selection frame when selected,
   * the border and the status line below the board.
   */
  private void drawBoard() {

    // Draw into offscreen buffer:
    Graphics g = buffer.getGraphics();

    g.setFont(font);

    // Clear screen
    g.setColor(COLOR_WHITE);
    g.fillRect(0, 0, canvasWidth, canvasHeight);

    // Draw squares and pieces
    for (int col = 0; col < 8; col++) {
      for (int row = 0; row < 8; row++) {
        if (board.isPlayingSquare(col, row)) {
          g.drawImage(
                      pieceImages[board
                          .pieceAt(col, row)],
                      boardX + col
                          * cellWidth,
                      boardY + row
                          * cellHeight,
                      Graphics.TOP
                          | Graphics.LEFT);
        } else {
          g.drawImage(pieceImages[OTHER_SQUARE],
                      boardX + col
                          * cellWidth,
                      boardY + row
                          * cellHeight,
                      Graphics.TOP
                          | Graphics.LEFT);
        }
      }
    }

    // Draw cursor and selection highlights
    drawSquareHighlight(g, cursorCol, cursorRow);
    if (state == STATE_SELECTED) {
      drawSquareHighlight(g, fromCol, fromRow);
    }

    // Draw border and status text
    g.setColor(COLOR_BLACK);
    g.drawRect(boardX, boardY, cellWidth * 8, cellHeight * 8);
    g
        .drawString(statusMessage, canvasWidth >> 1, boardY + cellHeight
            * 8 + 3, Graphics.TOP | Graphics.HCENTER);

  }

  /**
   * Draws two nested one-pixel frames in opposite frame colours, swapped between playing and other
   * squares, so the highlight shows on either square colour.
   */
  void drawSquareHighlight(Graphics g, int col, int row) {

    g.setColor(!board.isPlayingSquare(col, row) ? palette[SLOT_FRAME_DARK]
        : palette[SLOT_FRAME_LIGHT]);
    g.drawRect(boardX + col * cellWidth, boardY + row * cellHeight,
               cellWidth - 1, cellHeight - 1);
    g.setColor(board.isPlayingSquare(col, row) ? palette[SLOT_FRAME_DARK]
        : palette[SLOT_FRAME_LIGHT]);
    g.drawRect(boardX + col * cellWidth + 1, boardY + row * cellHeight + 1,
               cellWidth - 3, cellHeight - 3);

  }

  // Input handling

  public void keyPressed(int keyCode) {

    // The check holds the same lock as applyMove, so a key press sees the state the search thread
    // last set; all keys are ignored while thinking.
    synchronized (this) {
      if (state == STATE_THINKING) {
        return;
      }
    }

    switch (getGameAction(keyCode)) {
      case Canvas.UP:
        // Cursor moves wrap around: up from row 0 goes to row 7, right from column 7 goes to
        // column 0.
        cursorRow--;
        cursorRow = cursorRow < 0 ? 7 : cursorRow;
        drawBoard();
        repaint();
        return;
      case Canvas.DOWN:
        cursorRow++;
        cursorRow = cursorRow >= 8 ? 0 : cursorRow;
        drawBoard();
        repaint();
        return;
      case Canvas.LEFT:
        cursorCol--;
        cursorCol = cursorCol < 0 ? 7 : cursorCol;
        drawBoard();
        repaint();
        return;
      case Canvas.RIGHT:
        cursorCol++;
        cursorCol = cursorCol >= 8 ? 0 : cursorCol;
        drawBoard();
        repaint();
        return;
      case Canvas.FIRE:
        handleSelect();
        return;

    }

    repaint();

  }

  protected void pointerPressed(int screenX, int screenY) {

    synchronized (this) {
      if (state == STATE_THINKING) {
        return;
      }
    }

    // Integer division rounds toward zero, so a tap just left of or above the board would give
    // column or row 0; the >= checks below reject those taps.
    int col = (screenX - boardX) / cellWidth;
    int row = (screenY - boardY) / cellHeight;
    if (screenX >= boardX && screenY >= boardY && col < 8 && row < 8) {
      cursorCol = col;
      cursorRow = row;
      drawBoard();
      // A tap both moves the cursor and acts as FIRE on that square.
      handleSelect();
      repaint();
    }

  }

  // Search thread management

  /** Stops the AI thread, if running. */
  void stopSearch() {
    // Does nothing when no search is running, so callers may stop unconditionally.
    if (searchThread == null) {
      return;
    }
    searchThread.cancel();
    searchThread = null;
    DebugLog.log(decodeString(""));
  }

  /** Starts the AI thread. */
  private void startSearch() {
    // Only one search may run; callers reach here after stopSearch or after applyMove cleared the
    // field, otherwise it throws an Error.
    if (searchThread != null) {
      DebugLog.log(decodeString(""));
      throw new Error(decodeString(""));
    }
    state = STATE_THINKING;
    statusMessage = decodeString("");
    drawBoard();
    repaint();
    // The thread gets the live board and the side to move; its reports come back through
    // applyMove.
    searchThread = new SearchThread(this, board, difficulty + 1, playerSide);
    DebugLog.log(decodeString("") + difficulty);
    searchThread.start();
  }

  // Move logic

  private boolean handleSelect() {

    switch (state) {

      case STATE_IDLE:
        DebugLog.log(decodeString(""));
        // In idle, an empty square is ignored and a piece of the side not to move only updates the
        // status; the cursor's piece becomes the source otherwise.
        if (board.pieceAt(cursorCol, cursorRow) == 0) {
          repaint();
          return false;
        } else if (board.sideAt(cursorCol, cursorRow) != playerSide) {
          statusMessage = decodeString("");
          drawBoard();
          repaint();
          return false;
        } else {
          state = STATE_SELECTED;
          statusMessage = moveToString(cursorCol, cursorRow, 0, 0, true);
          fromRow = cursorRow;
          fromCol = cursorCol;
          drawBoard();
          repaint();
          return true;
        }

      case STATE_SELECTED:
        DebugLog.log(decodeString(""));
        // tryMove's result decides the outcome: 1 ends the move and passes the turn, 2 drops the
        // selection (the message depends on whether a capture is required), and 3 makes the cursor
        // square the new source.
        switch (board.tryMove(fromCol, fromRow, cursorCol, cursorRow)) {
          case 1:
            switchTurn(null);
            drawBoard();
            repaint();
            return true;
          case 2:
            // Reset selection
            statusMessage = board.mustCapture(playerSide) ? decodeString("")
                : decodeString("");
            state = STATE_IDLE;
            drawBoard();
            repaint();
            return false;
          case 3:
            // Select new piece
            state = STATE_SELECTED;
            fromRow = cursorRow;
            fromCol = cursorCol;
            statusMessage = moveToString(cursorCol, cursorRow, 0, 0, true);
            drawBoard();
            repaint();
            return true;
        }
        break;

      case STATE_GAME_OVER:
        break;

    }
    return false;

  }

  /**
   * Passes the turn to the other side and checks for game over. Starts the
   * computer's search after a player move.
   *
   * @param  status       move text to show after the computer's move, or
   *                      null.
   */
  private void switchTurn(String status) {

    // playerSide becomes the side that must move next, and game over is checked for that side.
    playerSide = playerSide == 2 ? 1 : 2;

    boolean gameOver = board.isGameOver(playerSide);

    if (gameOver) {
      state = STATE_GAME_OVER;
      statusMessage = playerSide == 2 ? decodeString("") : decodeString("");
    } else if (state != STATE_THINKING) {
      startSearch();
    } else {
      state = STATE_IDLE;
      if (status != null) {
        statusMessage = status + decodeString("");
      } else {
        statusMessage = decodeString("");
      }
    }
  }

  /**
   * Reports a move from the search thread. A final move passes the turn,
   * otherwise the move is only shown.
   *
   * @param finalMove       true if the move is final.
   * @param fromCol         source column
   * @param fromRow         source row
   * @param toCol           destination column
   * @param toRow           destination row
   */
  void applyMove(boolean finalMove, int fromCol, int fromRow, int toCol,
                 int toRow) {

    // Called on the search thread; a final report passes the turn, and other reports only change
    // the status text.
    DebugLog.log(decodeString("") + finalMove);

    synchronized (this) {
      // Reports are used only while thinking, so results arriving after input has moved to another
      // state are dropped.
      if (state == STATE_THINKING) {
        if (finalMove) {
          switchTurn(moveToString(fromCol, fromRow, toCol, toRow, false));
          // Cleared after switchTurn so the next startSearch, after the player's reply, does not
          // throw.
          searchThread = null;
        } else {
          statusMessage = moveToString(fromCol, fromRow, toCol, toRow, false);
        }
      }
    }

    drawBoard();
    repaint();

  }

  /**
   * Rebuilds the display for the current state; thinking (re)starts the search and needs
   * searchThread to be null, and selected falls back to idle.
   */
  private void refreshStatus() {

    if (state == STATE_THINKING) {
      startSearch();
    } else if (state == STATE_GAME_OVER) {
      statusMessage = decodeString("");
      drawBoard();
      repaint();
    } else {
      state = STATE_IDLE;
      statusMessage = decodeString("");
      drawBoard();
      repaint();
    }
  }

  // Image helpers
  private Image createPieceImage(int type, int w, int h) {

    // Pieces take 80% of the cell, or 70% for mono cells of 8 pixels or less. Example: w = 21
    // gives pw = 16, dx = 2, ox = 1.
    int pw = w <= 8 && palette == PALETTE_MONO ? 7 * w / 10 : w * 8 / 10;
    int ph = h <= 8 && palette == PALETTE_MONO ? 7 * h / 10 : h * 8 / 10;
    int dx = (w - pw) >> 1;
    int dy = (h - ph) >> 1;
    int ox = Math.max(1, dx >> 1);
    // Drop the centering offset where the shadow would not fit
    if (dx + ox + pw >= w) {
      dx = 0;
    }
    if (dy + ox + ph >= h) {
      dy = 0;
    }
    Image image = Image.createImage(w, h);
    Graphics g = image.getGraphics();

    if (type == OTHER_SQUARE) {
      g.setColor(palette[SLOT_OTHER_SQUARE]);
      g.fillRect(0, 0, w, h);
      return image;
    }

    // Fill square background
    g.setColor(palette[SLOT_PLAYING_SQUARE]);
    g.fillRect(0, 0, w, h);

    if (type == 0) {
      return image;
    }

    // Types 2 and 4 use the second colour set and types 1 and 3 the first, matching the slot list
    // above.
    boolean secondSide = type == 2 || type == 4;
    int outlineColor = secondSide ? palette[SLOT_OUTLINE_2]
        : palette[SLOT_OUTLINE_1];
    int fillColor = secondSide ? palette[SLOT_FILL_2] : palette[SLOT_FILL_1];
    int crownColor = secondSide ? palette[SLOT_CROWN_2] : palette[SLOT_CROWN_1];

    if (palette != PALETTE_MONO) {
      g.setColor(palette[SLOT_SHADOW]);
      // Two fills, one a pixel larger, widen the shadow; mono palettes skip it because the shadow
      // colour would equal the piece outline.
      g.fillArc(dx + ox, dy + ox, pw, ph, 0, 360);
      g.fillArc(dx + ox, dy + ox, pw + 1, ph + 1, 0, 360);
    }

    g.setColor(fillColor);
    g.fillArc(dx, dy, pw, ph, 0, 360);
    g.setColor(outlineColor);
    g.drawArc(dx, dy, pw, ph, 0, 360);

    // Crowned types 3 and 4 get an inner disc about half the piece size, centred inside it.
    if (type == 3
        || type == 4) {
      g.setColor(crownColor);
      g.fillArc(dx + (pw >> 2) + 1, dy + (ph >> 2) + 1, (pw >> 1) - 1,
                (ph >> 1) - 1, 0, 360);
    }

    return image;

  }

  // String helpers

  private String moveToString(int fromX, int fromY, int toX, int toY,
                              boolean position) {

    // Columns map to letters from 'a' and rows to digits from '1', so (2, 5) gives "c6"; with
    // position true only the source square is written.
    StringBuffer move = new StringBuffer(8);
    move.append((char) ('a' + fromX));
    move.append((char) ('1' + fromY));
    if (!position) {
      move.append((char) ('a' + toX));
      move.append((char) ('1' + toY));
      move.append(decodeString(""));
    }
    return move.toString();

  }

  // Decodes an obfuscated string.
  private static String decodeString(String string) {

    // toCharArray returns a new array, so the argument is not changed; each character is XORed
    // with one of five values chosen by index modulo 5, and since XOR undoes itself, applying this
    // twice gives back the input.
    char[] str = string.toCharArray(); // Copy data
    int len = str.length;
    int i = 0;
    while (i < len) {
      int k;
      switch (i % 5) {
        case 0:
          k = 33;
          break;
        case 1:
          k = 21;
          break;
        case 2:
          k = 78;
          break;
        case 3:
          k = 21;
          break;
        default:
          k = 4;
          break;
      }
      str[i] = (char) (str[i] ^ k);
      i++;
    }
    return new String(str);

  }

}
