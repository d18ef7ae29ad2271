package org.zalrelin.midp.checkers;

/**
 * Searches the computer's move by alpha-beta over material on copies of the
 * board, reports the best move of each depth, then plays the chosen move on
 * the board it was given.
 */
class SearchThread extends Thread {

  private static final int WIN = 1000;

  private BoardCanvas          canvas;
  private Board                board;
  private int                  depth;
  private int                  side;
  private volatile boolean     cancelled = false;

  SearchThread(BoardCanvas canvas, Board board, int depth, int side) {
    this.canvas = canvas;
    this.board = board;
    this.depth = depth;
    this.side = side;
  }

  /** Stops the search; it then changes and reports nothing. */
  void cancel() {
    synchronized (canvas) {
      cancelled = true;
    }
  }

  public void run() {
    Board work = board.copy();
    // a capture takes at most 12 jumps
    int[] played = new int[12];
    for (int d = 1; d <= depth; d++) {
      played[0] = best(work, d);
      if (played[0] < 0 || !report(false, played, 1)) {
        return;
      }
    }
    int count = 1;
    while (work.move(played[count - 1])) {
      played[count++] = best(work, depth);
    }
    report(true, played, count);
  }

  /** Plays a final move on the board, then shows it; false once cancelled. */
  private boolean report(boolean finalMove, int[] played, int count) {
    synchronized (canvas) {
      if (cancelled) {
        return false;
      }
      for (int i = 0; finalMove && i < count; i++) {
        board.move(played[i]);
      }
      int last = played[count - 1];
      canvas.applyMove(finalMove, (played[0] >> 6) & 7, played[0] >> 9,
                       last & 7, (last >> 3) & 7);
      return true;
    }
  }

  /** @return the best move of the side searched d plies deep, or -1 */
  private int best(Board b, int d) {
    int[] list = new int[Board.MAX_MOVES];
    int n = b.moves(side, list);
    int bestMove = -1;
    int alpha = -WIN - 1;
    for (int i = 0; i < n; i++) {
      int value = value(b, list[i], side, d, alpha, WIN + 1);
      if (value > alpha) {
        alpha = value;
        bestMove = list[i];
      }
    }
    return bestMove;
  }

  /** Value of the move for the side that plays it; a capture goes on. */
  private int value(Board b, int move, int s, int d, int alpha, int beta) {
    Board next = b.copy();
    if (next.move(move)) {
      return search(next, s, d, alpha, beta);
    }
    return -search(next, 3 - s, d - 1, -beta, -alpha);
  }

  private int search(Board b, int s, int d, int alpha, int beta) {
    if (d == 0 || cancelled) {
      return b.material(s);
    }
    int[] list = new int[Board.MAX_MOVES];
    int n = b.moves(s, list);
    if (n == 0) {
      return -WIN;
    }
    for (int i = 0; i < n; i++) {
      int value = value(b, list[i], s, d, alpha, beta);
      if (value >= beta) {
        return value;
      }
      if (value > alpha) {
        alpha = value;
      }
    }
    return alpha;
  }
}
