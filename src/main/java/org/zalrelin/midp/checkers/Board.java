package org.zalrelin.midp.checkers;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 8x8 checkers position and its rules. Squares are numbered row * 8 + col;
 * a move is coded as from * 64 + to and is a single step or a single jump.
 */
class Board {

  static final int MAX_MOVES = 64;

  // 0 empty, 1 and 2 the men of sides 1 and 2, 3 and 4 their kings
  private int[] squares = new int[64];

  // Square of the piece that must go on capturing, or -1
  private int jumping = -1;

  /** Sets up the start position: side 1 on rows 0-2, side 2 on rows 5-7. */
  void reset() {
    for (int i = 0; i < 64; i++) {
      int row = i >> 3;
      squares[i] = !isPlayingSquare(i & 7, row) ? 0
          : row < 3 ? 1 : row > 4 ? 2 : 0;
    }
    jumping = -1;
  }

  /** Answers whether (col, row) is a playing square. */
  boolean isPlayingSquare(int col, int row) {
    return ((col + row) & 1) == 0;
  }

  int pieceAt(int col, int row) {
    return squares[row * 8 + col];
  }

  int sideAt(int col, int row) {
    return sideOf(squares[row * 8 + col]);
  }

  private static int sideOf(int piece) {
    return piece == 0 ? 0 : 2 - (piece & 1);
  }

  /**
   * Makes the player's move if it is legal.
   *
   * @return 1 when made and the turn passes; 2 when not legal; 3 when the
   *         target holds a piece of the mover's side, or when the piece
   *         captured and must capture again.
   */
  int tryMove(int fromCol, int fromRow, int toCol, int toRow) {
    int side = sideAt(fromCol, fromRow);
    int move = (fromRow * 8 + fromCol) * 64 + toRow * 8 + toCol;
    int[] list = new int[MAX_MOVES];
    for (int n = moves(side, list) - 1; n >= 0; n--) {
      if (list[n] == move) {
        return move(move) ? 3 : 1;
      }
    }
    return sideAt(toCol, toRow) == side ? 3 : 2;
  }

  /** Answers whether the side has a capture, which it then must take. */
  boolean mustCapture(int side) {
    int[] list = new int[MAX_MOVES];
    return moves(side, list) > 0 && isJump(list[0]);
  }

  /** Answers whether the side to move has no legal move. */
  boolean isGameOver(int side) {
    return moves(side, new int[MAX_MOVES]) == 0;
  }

  static boolean isJump(int move) {
    int d = (move >> 6) - (move & 63);
    return d > 9 || d < -9;
  }

  /**
   * Lists the legal moves of the side: only captures when it has one, and
   * only the jumping piece's captures while a capture sequence goes on.
   *
   * @return the number of moves put into list
   */
  int moves(int side, int[] list) {
    int n = 0;
    boolean capture = jumping >= 0;
    for (int from = 0; from < 64; from++) {
      int piece = squares[from];
      if (piece == 0 || sideOf(piece) != side
          || (jumping >= 0 && from != jumping)) {
        continue;
      }
      int col = from & 7, row = from >> 3;
      for (int dir = 0; dir < 4; dir++) {
        int dc = (dir & 1) == 0 ? -1 : 1;
        int dr = dir < 2 ? -1 : 1;
        // a man moves toward the far row only: side 1 down, side 2 up
        if (piece < 3 && dr != (side == 1 ? 1 : -1)) {
          continue;
        }
        int c1 = col + dc, r1 = row + dr;
        int c2 = c1 + dc, r2 = r1 + dr;
        if (c2 >= 0 && c2 < 8 && r2 >= 0 && r2 < 8
            && squares[r2 * 8 + c2] == 0
            && sideOf(squares[r1 * 8 + c1]) == 3 - side) {
          if (!capture) {
            capture = true;
            n = 0;
          }
          list[n++] = from * 64 + r2 * 8 + c2;
        } else if (!capture && c1 >= 0 && c1 < 8 && r1 >= 0 && r1 < 8
            && squares[r1 * 8 + c1] == 0) {
          list[n++] = from * 64 + r1 * 8 + c1;
        }
      }
    }
    return n;
  }

  /**
   * Plays a move from the list of moves(). A man that reaches the far row
   * is crowned and its move ends.
   *
   * @return true when the piece captured and must capture again
   */
  boolean move(int move) {
    int from = move >> 6, to = move & 63;
    int piece = squares[from];
    squares[from] = 0;
    squares[to] = piece;
    jumping = -1;
    boolean jump = isJump(move);
    if (jump) {
      squares[(from + to) >> 1] = 0;
    }
    if (piece < 3 && (to >> 3) == (piece == 1 ? 7 : 0)) {
      squares[to] = piece + 2;
      return false;
    }
    if (jump) {
      jumping = to;
      if (moves(sideOf(piece), new int[MAX_MOVES]) > 0) {
        return true;
      }
      jumping = -1;
    }
    return false;
  }

  /** Material of the side less that of the other; a king counts 3, a man 2. */
  int material(int side) {
    int sum = 0;
    for (int i = 0; i < 64; i++) {
      int piece = squares[i];
      if (piece != 0) {
        sum += (piece < 3 ? 2 : 3) * (sideOf(piece) == side ? 1 : -1);
      }
    }
    return sum;
  }

  Board copy() {
    Board board = new Board();
    System.arraycopy(squares, 0, board.squares, 0, 64);
    board.jumping = jumping;
    return board;
  }

  void write(DataOutputStream output) throws IOException {
    for (int i = 0; i < 64; i++) {
      output.writeByte(squares[i]);
    }
    output.writeByte(jumping);
  }

  void read(DataInputStream input) throws IOException {
    for (int i = 0; i < 64; i++) {
      squares[i] = input.readByte();
      if (squares[i] < 0 || squares[i] > 4) {
        throw new IOException();
      }
    }
    jumping = input.readByte();
  }
}
