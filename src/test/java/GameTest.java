/*
 * Runs the MIDlet headless and plays it through the same menus and key handler a user would. State
 * lives in ChessGame's static fields and carries over from one test to the next, so each test
 * starts its own game through newGame. Tests read the results back from those fields and from the
 * displayed screen.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs the MIDlet in MicroEmulator in this JVM and plays it through its menus and keys.
 */
public class GameTest {
  static Image screen;
  static Displayable first;

  @BeforeClass
  public static void start() throws Exception {
    // The record store is kept in memory. The MIDlet loads through the system class loader, so the
    // ChessGame fields these tests read are the ones the running game uses.
    org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Midlet"});
    waitForMenu();
    first = current();
    // An offscreen target for painting the canvas in commit.
    screen = Image.createImage(101, 80);
  }

  static Displayable current() {
    return Midlet.display.getCurrent();
  }

  static void waitForMenu() throws Exception {
    // Gives up silently after 100 waits of 50 ms.
    for(int i = 0; i < 100 && (ChessGame.menu == null || current() != ChessGame.menu); ++i)
      Thread.sleep(50);
  }

  /** Waits for a menu that shows the label, then picks it. */
  static void choose(int label) throws Exception {
    // A try that finds no matching menu sleeps 50 ms before the next. Labels are matched by their
    // shown text.
    for(int tries = 0; tries < 100; ++tries, Thread.sleep(50)) {
      if(!(current() instanceof Menu))
        continue;
      Menu menu = (Menu) current();
      for(int i = 0; i < menu.size(); ++i)
        if(menu.getString(i).equals(Resources.text(label))) {
          menu.setSelectedIndex(i, true);
          menu.commandAction(List.SELECT_COMMAND, menu);
          return;
        }
    }
    fail("no menu shows " + Resources.text(label) + " on " + current());
  }

  static void newGame(int label, String moves) throws Exception {
    ChessGame.menu.show();
    // After a finished game, the menu shown first offers New game, which leads to the main menu.
    if(ChessGame.turnOwner == -1)
      choose(18);
    choose(label);
    if(moves.length() > 0) {
      String[] list = moves.split(" ");
      // Applied straight to the position, so no move is animated.
      for(int i = 0; i < list.length; ++i)
        ChessGame.position.makeMove(BoardTest.move(list[i]));
    }
  }

  /**
   * As these tests use them, 5 picks or drops a square, 2 and 8 move the cursor a row up or down,
   * 1 moves diagonally up and left, and 4 moves a column left.
   */
  static void keys(String keys) {
    for(int i = 0; i < keys.length(); ++i)
      ChessGame.canvas.keyPressed(keys.charAt(i));
  }

  /**
   * Paints until no move is being shown, the computer's too. The state is read under
   * setGameState's lock, as the canvas thread may be halfway through it.
   */
  static void commit() throws Exception {
    // Gives up after 400 paints 20 ms apart. Painting is what lets a shown move finish.
    for(int i = 0; i < 400 && moving(); ++i) {
      ChessGame.canvas.paint(screen.getGraphics());
      Thread.sleep(20);
    }
    assertFalse(ChessGame.showPanel);
  }

  static boolean moving() {
    synchronized(ChessGame.class) {
      return ChessGame.gameState == Definitions.stateMove || ChessGame.showPanel;
    }
  }

  static String lastMove() {
    return ChessGame.position.moveText(ChessGame.position.history[ChessGame.position.historyLength - 1]);
  }

  @Test
  public void startsOnTheMainMenu() throws Exception {
    assertTrue(first instanceof Menu);
    assertEquals(Resources.text(0), first.getTitle());
  }

  @Test
  public void playerMovesAndComputerReplies() throws Exception {
    newGame(1, "");
    // From e2, the first keys pick and drop the square, then try e2 to e5, which is refused, then
    // step back to e4 and play it.
    keys("55");
    assertEquals(-1, ChessGame.selectedCol);
    keys("52225");
    assertEquals(Resources.text(29), ChessGame.canvas.message);
    keys("85");
    assertEquals(Definitions.stateMove, ChessGame.gameState);
    commit();
    assertEquals("e2-e4", ChessGame.position.moveText(ChessGame.position.history[0]));
    // White's e2-e4 and the computer's reply.
    assertEquals(2, ChessGame.position.historyLength);
    assertTrue(ChessGame.selectionActive);
    assertTrue(ChessGame.spriteCodes[0] != 0 && ChessGame.spriteCodes[1] != 0);
  }

  @Test
  public void twoPlayersTakeTurns() throws Exception {
    newGame(2, "");
    keys("5225");
    commit();
    assertEquals(1, ChessGame.currentPlayer);
    // From e4 up to e7, pick it, then down to e5.
    keys("2225885");
    commit();
    assertEquals("e7-e5", lastMove());
    assertEquals(0, ChessGame.currentPlayer);
  }

  @Test
  public void promotesByChoice() throws Exception {
    newGame(2, "a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6");
    // Column 1, row 1 is b7; the keys move the pawn to b8 and open the promotion choice.
    ChessGame.cursorCol = ChessGame.cursorRow = 1;
    keys("525");
    choose(11);
    commit();
    assertEquals(Board.knight, ChessGame.position.squares[Board.square(1, 0)]);
  }

  @Test
  public void mateEndsTheGame() throws Exception {
    newGame(2, "e2e4 e7e5 f1c4 b8c6 d1h5 g8f6");
    ChessGame.cursorCol = 7;
    ChessGame.cursorRow = 3;
    // Two diagonal steps take the queen from h5 to f7 for mate.
    keys("5115");
    commit();
    assertEquals(Resources.text(31), ChessGame.canvas.message);
    assertEquals(-1, ChessGame.turnOwner);
    // A soft key leads to a menu with Back, which returns to the board. Another soft key then
    // leads to New game.
    ChessGame.canvas.keyPressed(-1);
    choose(7);
    for(int i = 0; i < 100 && current() != ChessGame.canvas; ++i)
      Thread.sleep(50);
    assertSame(ChessGame.canvas, current());
    ChessGame.canvas.keyPressed(-4);
    choose(18);
    choose(1);
    assertEquals(0, ChessGame.position.historyLength);
    assertEquals(ChessGame.playerComputer, ChessGame.playerMode);
  }

  static String reply(int level, String moves) throws Exception {
    // Set before newGame, since play applies the level. The engine is started by hand because the
    // moves were added after play had found white to move.
    ChessGame.level = level;
    newGame(1, moves);
    ChessGame.showPanel = true;
    ChessGame.engine.think();
    commit();
    return lastMove();
  }

  @Test
  public void computerMatesTakesTheQueenAndLooksDeeperAtHigherLevels() throws Exception {
    // Level 1 finds the mate in one.
    assertEquals("d8-h4", reply(1, "f2f3 e7e5 g2g4"));
    assertEquals("f6-h5", reply(1, "e2e4 g8f6 d1h5"));
    // every capture by the queen loses it
    String moves = "e2e4 d7d5 e4d5 d8d5 b1c3";
    reply(1, moves);
    // One half-move sees only material, so the queen takes a pawn. Two half-moves see the
    // recapture, and nothing is taken.
    assertEquals(Board.pawn, ChessGame.position.shownMove[5]);
    reply(2, moves);
    assertEquals(-1, ChessGame.position.shownMove[5]);
  }

  @Test
  public void keepsOptionsAndContinuesTheSavedGame() throws Exception {
    ChessGame.menu.show();
    choose(5);
    for(int i = 0; i < 100 && current() == ChessGame.menu; ++i)
      Thread.sleep(50);
    Menu options = (Menu) current();
    options.setSelectedIndex(0, false);
    // The options screen ignores which command arrives, so null still saves. Fresh Settings
    // objects then read the stored record.
    options.commandAction(null, options);
    assertFalse(new Settings().isOn(0));
    assertTrue(new Settings().isOn(1));
    ChessGame.level = 2;
    newGame(1, "");
    // The clock value, together with the level of 2 although 1 is set before resuming, shows both
    // come back from the save.
    ChessGame.clocks[1] = 77;
    keys("5225");
    commit();
    int clock = ChessGame.clocks[1];
    ChessGame.midlet.startApp();
    waitForMenu();
    ChessGame.level = 1;
    choose(3);
    assertEquals(2, ChessGame.position.historyLength);
    assertEquals("e2-e4", ChessGame.position.moveText(ChessGame.position.history[0]));
    assertEquals(2, ChessGame.level);
    assertEquals(clock, ChessGame.clocks[1]);
    assertTrue(ChessGame.selectionActive);
    ChessGame.options.set(1, false);
    // With autosave off and the old record deleted, a further move leaves no save behind.
    SaveStore.deleteRecord("chess_savegame");
    keys("45225");
    commit();
    assertFalse(ChessGame.hasSaveGame());
    ChessGame.options.set(0, true);
    ChessGame.options.set(1, true);
    // A one-byte record makes Continue end in the read error alert.
    SaveStore.writeRecord("chess_savegame", new byte[] {1});
    ChessGame.midlet.startApp();
    waitForMenu();
    choose(3);
    for(int i = 0; i < 100 && !(current() instanceof Alert); ++i)
      Thread.sleep(50);
    assertEquals("error while reading save game", ((Alert) current()).getString());
  }

  @Test
  public void thinkingBarAdvancesEachSecond() throws Exception {
    newGame(2, "");
    ChessGame.showPanel = true;
    Thread.sleep(2500);
    ChessGame.showPanel = false;
    // The bounds allow two or three ticks within 2.5 seconds; with a timeLimit of 5, progress lies
    // between 10 and 15.
    assertTrue(ChessGame.progress >= 25 * 2 / ChessGame.timeLimit);
    assertTrue(ChessGame.progress <= 25 * 3 / ChessGame.timeLimit);
  }
}
