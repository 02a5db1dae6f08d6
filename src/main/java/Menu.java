/*
 * Builds each game screen as a List and acts on its selection. The constructor appends rows
 * through add, which records each row's label in items, so commandAction can tell what was picked
 * by label rather than by position. The promotion, level and options screens are handled by type
 * before that lookup. play resets the shared ChessGame fields, shows the board, optionally loads
 * the saved game, and starts the engine if the computer is to move. It starts the animation thread
 * only if none is running yet.
 */
import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The game's screens by type: 0 the main menu, which the soft keys open while a game runs, 1 the
 * promotion choice, 2 the level, 3 the options, 4 the menu after a finished game, whose new game
 * leads to the main menu. An item is known by the index of its label in Resources.text.
 */
public class Menu extends List implements CommandListener, GameConstants {
  /**
   * Each constant is both a label index into Resources.text and the action code matched in
   * commandAction; for example onePlayer 1 is the text "1 player".
   */
  private static final int onePlayer = 1, twoPlayers = 2, resume = 3, level = 4, settings = 5,
    exit = 6, back = 7, queen = 8, vibration = 12, ok = 15, newGame = 18;
  /**
   * Title label per type: type 1 uses text 16, type 4 text 17.
   */
  private static final int[] titles = {0, 16, 4, 5, 17};
  private int type;
  /**
   * Row index to label. Type 0 adds at most seven rows, so eight slots suffice. Type 2 appends
   * without add and leaves this unused.
   */
  private int[] items = new int[8];

  public Menu(int type) {
    // Only the options screen is MULTIPLE, so its rows act as checkboxes. The other types are
    // IMPLICIT, where picking a row calls commandAction at once.
    super(Resources.text(titles[type]), type == 3 ? MULTIPLE : IMPLICIT);
    this.type = type;
    switch(type) {
      case 0:
        // Back is offered only once a position exists, so the menu opened during a game can return
        // to the board.
        if(ChessGame.position != null)
          add(back);
        add(onePlayer);
        add(twoPlayers);
        if(ChessGame.hasSaveGame())
          add(resume);
        add(level);
        add(settings);
        add(exit);
        break;
      case 1:
        for(int i = queen; i < queen + 4; ++i)
          add(i);
        break;
      case 2:
        // Row i - 1 stands for level i.
        for(int i = 1; i <= searchDepth; ++i)
          append(Resources.text(level) + " " + i, null);
        // A level of 0 clamps to the first row; level 3 selects row 2.
        setSelectedIndex(Math.max(ChessGame.level, 1) - 1, true);
        break;
      case 3:
        for(int i = 0; i < 3; ++i) {
          // Labels 12, 13 and 14 line up with Settings options 0, 1 and 2, so row i maps to option
          // i.
          add(vibration + i);
          setSelectedIndex(i, ChessGame.options.isOn(i));
        }
        // A MULTIPLE list has no implicit select, so this OK command is what confirms the choices.
        addCommand(new Command(Resources.text(ok), Command.OK, 1));
        break;
      case 4:
        add(newGame);
        add(back);
        add(exit);
        break;
    }
    setCommandListener(this);
  }

  private void add(int label) {
    // size() is read before append, so it equals the index of the row about to be added.
    items[size()] = label;
    append(Resources.text(label), null);
  }

  public void show() {
    Midlet.showScreen(this);
  }

  /**
   * Shows the message, then the screen that was shown before it.
   */
  public void alert(String message) {
    Midlet.showScreen(new Alert(Resources.text(0), message, null, AlertType.ERROR));
  }

  public void commandAction(Command c, Displayable d) {
    // Ignored for the options screen, where getSelectedIndex has no single answer on a MULTIPLE
    // list.
    int choice = getSelectedIndex();
    if(type == 1) {
      // queen 10, rook 8, bishop 6, knight 4
      ChessGame.pieceValue = Board.queen - 2 * choice;
      Midlet.showScreen(ChessGame.canvas);
      ChessGame.setGameState(ChessGame.statePromoted);
      return;
    }
    if(type == 2) {
      // The row index is zero-based while levels start at 1. A running engine gets the new level
      // at once; otherwise play applies it to the next game.
      ChessGame.level = choice + 1;
      if(ChessGame.engine != null)
        ChessGame.setLevel(ChessGame.level);
      ChessGame.menu.show();
      return;
    }
    if(type == 3) {
      for(int i = 0; i < 3; ++i)
        ChessGame.options.set(i, isSelected(i));
      // The main menu is shown before saving, so an alert on a failed save comes up over it.
      ChessGame.menu.show();
      try {
        ChessGame.options.save();
      }
      catch(IOException e) {
        alert(e.getMessage());
      }
      return;
    }
    // Matching by label keeps this correct even though rows shift when Back or Continue is absent.
    switch(items[choice]) {
      case onePlayer:
        play(ChessGame.playerComputer, false);
        break;
      case twoPlayers:
        play(ChessGame.playerHuman, false);
        break;
      case resume:
        play(ChessGame.playerMode, true);
        break;
      case newGame:
        // The main menu is rebuilt so that Back and Continue reflect the current state.
        ChessGame.menu = new Menu(0);
        ChessGame.menu.show();
        break;
      case level:
        new Menu(2).show();
        break;
      case settings:
        new Menu(3).show();
        break;
      case back:
        Midlet.showScreen(ChessGame.canvas);
        break;
      case exit:
        ChessGame.releaseResources();
        ChessGame.midlet.notifyDestroyed();
        break;
    }
  }

  /**
   * Starts a game in the given mode, or continues the saved one, with the player white against
   * the computer.
   */
  private static void play(int mode, boolean saved) {
    // stop clears the engine's thread, so a search still running finds itself replaced and does
    // not play into the new game.
    if(ChessGame.engine != null)
      ChessGame.engine.stop();
    ChessGame.initGame();
    ChessGame.playerMode = mode;
    ChessGame.setLevel(Math.max(ChessGame.level, 1));
    ChessGame.gameState = ChessGame.stateInput;
    // Column 4, row 6 is e2, under white's king pawn.
    ChessGame.cursorCol = 4;
    ChessGame.cursorRow = 6;
    ChessGame.selectedCol = ChessGame.selectedRow = noValue;
    ChessGame.fromSquare = ChessGame.targetSquare = ChessGame.pieceValue = noValue;
    // Built after initGame, so this menu sees the new position and offers Back.
    ChessGame.menu = new Menu(0);
    if(ChessGame.canvas == null)
      ChessGame.canvas = new BoardCanvas();
    else
      Midlet.showScreen(ChessGame.canvas);
    ChessGame.canvas.clearMessage();
    if(saved)
      ChessGame.loadGame();
    int side = ChessGame.position.sideToMove();
    // With two players, the player follows the side to move. Against the computer the player is
    // side 0, so a resumed game with black to move starts the engine here.
    ChessGame.currentPlayer = ChessGame.playerMode == ChessGame.playerHuman ? side : 0;
    ChessGame.selectionActive = side == ChessGame.currentPlayer;
    if(!ChessGame.selectionActive) {
      // The panel is shown and progress reset before thinking, so the animation's bar counts from
      // zero.
      ChessGame.showPanel = true;
      ChessGame.progress = 0;
      ChessGame.engine.think();
    }
    // Set before starting, since the animation loops only while running is true.
    if(!ChessGame.running) {
      ChessGame.running = true;
      ChessGame.startAnimation();
    }
  }
}
