package org.zalrelin.midp.checkers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.impl.ui.CommandManager;

/** Runs the MIDlet in MicroEmulator, in-process and headless, and plays it as a player would. */
class Player {

  static SpruceCheckers midlet;
  static DisplayAccess display;
  static BoardCanvas canvas;

  /** Starts the MIDlet once per JVM, on a landscape screen; true when this call started it. */
  static boolean start() throws Exception {
    if (midlet != null) {
      return false;
    }
    Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system",
        "--device", "org/zalrelin/midp/checkers/wide.xml", SpruceCheckers.class.getName()});
    midlet = (SpruceCheckers) MIDletBridge.getCurrentMIDlet();
    display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    canvas = (BoardCanvas) get(midlet, "board");
    return true;
  }

  /** Starts the MIDlet if needed, dismissing its splash with a key, then runs the New game command. */
  static void newGame() throws Exception {
    if (start()) {
      showing(org.zalrelin.midp.common.SplashCanvas.class, 5000);
      key(Canvas.FIRE);
      showing(BoardCanvas.class, 5000);
    }
    command("newGameCommand");
  }

  /** Waits up to ms for a displayable of the type; true when it shows. */
  static boolean showing(Class type, long ms) throws Exception {
    for (long end = System.currentTimeMillis() + ms; !type.isInstance(current())
        && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
    }
    return type.isInstance(current());
  }

  /** Waits until the computer has moved. */
  static void waitForTurn() throws Exception {
    for (int i = 0; i < 500 && state() == 2; i++) {
      Thread.sleep(20);
    }
    sync();
  }

  static int state() throws Exception {
    return ((Integer) get(canvas, "state")).intValue();
  }

  static int side() throws Exception {
    return ((Integer) get(canvas, "playerSide")).intValue();
  }

  static Board board() throws Exception {
    return (Board) get(canvas, "board");
  }

  /** A position from eight rows, row 0 first, each '/' ended: '.' empty, 1-4 pieces. */
  static byte[] position(String rows) {
    byte[] data = new byte[65];
    for (int i = 0; i < 64; i++) {
      char c = rows.replace("/", "").charAt(i);
      data[i] = (byte) (c == '.' ? 0 : c - '0');
    }
    data[64] = -1;
    return data;
  }

  static Board board(String rows) throws Exception {
    Board board = new Board();
    board.read(new DataInputStream(new ByteArrayInputStream(position(rows))));
    return board;
  }

  static byte[] bytes(Board board) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    board.write(new DataOutputStream(buffer));
    return buffer.toByteArray();
  }

  /** Puts a saved game of the version into the record store and runs the Load command. */
  static void load(long version, String rows, int side, int state, int level) throws Exception {
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    DataOutputStream output = new DataOutputStream(buffer);
    output.writeLong(version);
    output.write(position(rows));
    output.writeInt(side);
    output.writeInt(state);
    output.writeInt(level);
    RecordStore store = RecordStore.openRecordStore("", true);
    if (store.getNumRecords() == 0) {
      store.addRecord(new byte[0], 0, 0);
    }
    store.setRecord(1, buffer.toByteArray(), 0, buffer.size());
    store.closeRecordStore();
    command("loadCommand");
  }

  /** Waits until the events put before are handled. */
  static void sync() throws Exception {
    // twice: a screen set by the first event shows only after it
    for (int i = 0; i < 2; i++) {
      final Object done = new Object();
      synchronized (done) {
        display.getDisplay().callSerially(new Runnable() {
          public void run() {
            synchronized (done) {
              done.notify();
            }
          }
        });
        done.wait(5000);
      }
    }
  }

  static void key(int gameAction) throws Exception {
    display.keyPressed(canvas.getKeyCode(gameAction));
    sync();
  }

  static void tap(int col, int row) throws Exception {
    int cell = ((Integer) get(canvas, "cellWidth")).intValue();
    display.pointerPressed(((Integer) get(canvas, "boardX")).intValue() + col * cell + cell / 2,
        ((Integer) get(canvas, "boardY")).intValue() + row * cell + cell / 2);
    sync();
  }

  static void command(String name) throws Exception {
    display.commandAction((Command) get(midlet, name), canvas);
    sync();
  }

  /** Chooses the row (from 0) of the board's menu, opened with the left soft key. */
  static void menu(int row) throws Exception {
    CommandManager.getInstance().commandAction(CommandManager.CMD_MENU);
    sync();
    List list = (List) current();
    list.setSelectedIndex(row, true);
    display.commandAction(List.SELECT_COMMAND, list);
    sync();
  }

  static Displayable current() {
    return display.getCurrent();
  }

  static Object get(Object object, String name) throws Exception {
    Field field = object.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(object);
  }
}
