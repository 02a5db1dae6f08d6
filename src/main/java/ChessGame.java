/*
 * Keeps the whole game in static fields shared with the canvas, menus and engine, and drives each
 * move through a state machine. handleSelection turns two cursor selections into a move checked
 * against the legal moves. It then enters stateMove, or stateSelect for a promotion choice. The
 * canvas blinks the piece and calls setGameState(stateCheck), which records and plays the move,
 * reports the result, swaps the clock and hands input to the human or starts the engine. initGame
 * must run before loadGame, which replays a saved move list in the layout saveGame writes.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public class ChessGame implements Definitions, GameConstants {
  private final static String SAVE_NAME = "chess_savegame";
  /**
   * Indexed by key digit minus one; index 4 stays still.
   */
  public static int[] colSteps = {-1, 0, 1, -1, 0, 1, -1, 0, 1};
  /**
   * Rows grow downward, so key 2 (index 1) moves up a row, key 8 (index 7) down, and key 1 up and
   * left.
   */
  public static int[] rowSteps = {-1, -1, -1, 0, 0, 0, 1, 1, 1};
  /**
   * setGameState runs the actions for each state on entry; stateSelect only marks that the
   * promotion menu is open.
   */
  public final static int statePromoted = 0;
  public final static int stateSelect = statePromoted + 1;
  public final static int stateMove = stateSelect + 1;
  public final static int stateCheck = stateMove + 1;
  public final static int stateInput = stateCheck + 1;
  public final static int stateEngineMove = stateInput + 1;
  public final static int noPiece = -1;
  public final static int playerHuman = 2;
  public final static int playerComputer = 1;
  public static int gameState;
  public static Menu menu;
  public static BoardCanvas canvas;
  public static Settings options;
  public static Midlet midlet;
  public static Board position;
  public static Engine engine;
  public static Feedback sound;
  /**
   * fromSquare and targetSquare are 12-wide board indices; pieceValue is a promotion piece when
   * positive and -1 (noPiece) otherwise; moveCode holds from in bits 0-7, to in bits 8-15 and the
   * promotion from bit 16.
   */
  public static int pieceValue, fromSquare, targetSquare;
  public static int movedPiece, moveCode, lastPromotion;
  public static int departingPiece, arrivingPiece, frameCounter;
  public static boolean showPanel;
  public static int highlightSprite;
  public static int progress;
  public static int timeLimit;
  public static boolean selectionActive;
  public static int cursorCol, cursorRow, selectedCol, selectedRow;
  public static int blinkPhase, currentPlayer;
  public static boolean running;
  /**
   * Clocks count seconds per side; spriteCodes hold each side's last-move marker as packed by
   * encodeMarker, with 0 meaning nothing is drawn.
   */
  public static int[] clocks = new int[2];
  public static int[] spriteCodes = new int[2];
  /**
   * turnOwner is the side whose clock runs, or -1 once the game is over; currentPlayer is the side
   * the human moves.
   */
  public static int playerMode, level, turnOwner;

  /**
   * Clears the clocks, the markers and the panel and gives side 0 the turn; the board itself is
   * left alone.
   */
  public static final void resetState() {
    turnOwner = 0;
    clocks[0] = clocks[1] = 0;
    spriteCodes[0] = spriteCodes[1] = 0;
    highlightSprite = 0;
    showPanel = false;
  }
  
  /**
   * Called once per timer pass; a turnOwner of -1 after the game ends stops both clocks.
   */
  public static void countSecond() {
    // Both clocks pause while a move is being shown.
    if(turnOwner < 0 || gameState == stateMove)
      return;
    ++clocks[turnOwner];
  }
  
  public static void setTimeLimit(int seconds) {
    timeLimit = seconds;
  }

  /**
   * Scales elapsed seconds to the 0..25 width the canvas reveals; with timeLimit 10, 4 seconds
   * give 10. setTimeLimit must first set a nonzero limit, or the division throws.
   */
  public static void setProgress(int seconds) {
    progress = 25 * seconds / timeLimit;
  }
  
  // packs five 5-bit glyph indices (from column, from row, separator, to column, to row) for drawBits
  public static void encodeMarker(int slot, int move, boolean isCapture) {
    int fromSq = move & 255;
    int toSq = move >> 8 & 255;
    // Squares use a 12-wide layout with a two-square border, so column = sq % 12 - 2, and the
    // glyph index adds 10; the row glyph is 10 - sq / 12. Example: square 26 gives column glyph 10
    // and row glyph 8.
    int startX = fromSq % 12 + 10 - 2;
    int startY = 10 - fromSq / 12;
    int endX = toSq % 12 + 10 - 2;
    // Packs the from column into bits 0-4, the from row into 5-9, the to column into 15-19 and the
    // to row into 20-24, leaving bits 10-14 for the separator.
    int code = ((10 - toSq / 12 << 5 | endX) << 10 | startY) << 5 | startX;
    // 0x4800 and 0x4c00 put glyph 18 or 19 into bits 10-14, with 18 marking a capture.
    int sprite = isCapture ? code | 0x4800 : code | 0x4c00;
    // Slot 2 stores a separate highlight instead of a side's marker.
    if(slot == 2)
      highlightSprite = sprite;
    else
      spriteCodes[slot] = sprite;
  }
  
  /**
   * statePromoted and stateEngineMove chain into stateMove by calling this method again, which the
   * reentrant lock of a synchronized static method allows.
   */
  public synchronized static void setGameState(int newState) {
    gameState = newState;
    switch(newState) {
      case statePromoted:
        // The chosen piece goes into bits 16 and up, where handleSelection's promotion check also
        // reads it.
        moveCode |= pieceValue << 16;
        lastPromotion = pieceValue;
        setGameState(stateMove);
        break;
      case stateMove:
        // Both piece codes get the mover's side in the low bit, which paint splits with & 0xFE and
        // & 1; frameCounter 0 starts paint's three-frame blink.
        departingPiece = movedPiece;
        arrivingPiece = pieceValue > 0 ? pieceValue : movedPiece;
        frameCounter = 0;
        int turn = position.sideToMove();
        departingPiece |= turn;
        arrivingPiece |= turn;
        break;
      case stateCheck:
        position.storeMove(fromSquare, targetSquare, departingPiece, arrivingPiece, lastPromotion);
        if(pieceValue == -1)
          ++pieceValue;
        // The marker is encoded before makeMove, while sideToMove is still the mover and the
        // target square still shows whether a piece is captured.
        encodeMarker(position.sideToMove(), moveCode, position.squares[targetSquare] != -1);
        position.makeMove(moveCode);
        // States 0 and 2 end the game: turnOwner -1 stops the clocks and skips the hand-over
        // below, and the end menu is built; state 1 only shows a 4-tick message and vibrates.
        switch(position.state) {
          case 0:
            canvas.showMessage(Resources.text(31), 16, false);
            turnOwner = -1;
            menu = new Menu(4);
            break;
          case 1:
            canvas.showMessage(Resources.text(30), 4, false);
            sound.playEffect(1);
            break;
          case 2:
            canvas.showMessage(Resources.text(32), 16, false);
            turnOwner = -1;
            menu = new Menu(4);
            break;
        }
        // Resetting selectedCol to -1 makes the next key press start a fresh selection.
        targetSquare = fromSquare = arrivingPiece = departingPiece = pieceValue = selectedCol = noPiece;
        // With two human players, currentPlayer follows the turn, so input is offered to both
        // sides.
        if(playerMode == playerHuman)
          currentPlayer = 1 - currentPlayer;
        if(turnOwner != noPiece) {
          turnOwner = 1 - turnOwner;
          System.gc();
          // The human moves when the new side to move is theirs; otherwise the thinking panel
          // starts from zero and the engine is started.
          if(position.sideToMove() == currentPlayer) {
            selectionActive = true;
            gameState = stateInput;
          }
          else {
            showPanel = true;
            progress = 0;
            engine.think();
          }
        }
        // Option 1 saves after every move, but not once the game has ended.
        if(options.isOn(1) && turnOwner != noPiece)
          saveGame();
        break;
      case stateEngineMove:
        showPanel = false;
        sound.playEffect(1);
        setGameState(stateMove);
        break;
    }
  }
  
  /**
   * Steps wrap around the edges, so moving left from column 0 lands on column 7; repainting at
   * once shows the cursor without waiting for the timer.
   */
  public static final void moveCursor(int dir) {
    cursorCol += colSteps[dir];
    cursorRow += rowSteps[dir];
    if(cursorCol < 0)
        cursorCol += 8;
    if(cursorCol > 7)
        cursorCol -= 8;
    if(cursorRow < 0)
        cursorRow += 8;
    if(cursorRow > 7)
        cursorRow -= 8;
    blinkPhase = 0;
    canvas.repaint();
    canvas.serviceRepaints();
  }

  /**
   * A first call on one of currentPlayer's pieces selects it; a second call on the same square
   * deselects it, and on another square tries the move.
   */
  public static final void handleSelection() throws Exception {
    if(selectedCol >= 0) {
      if(selectedCol != cursorCol || selectedRow != cursorRow) {
        boolean hasMove = false;
        int from = Board.square(selectedCol, selectedRow);
        int to = Board.square(cursorCol, cursorRow);
        int srcpiece = position.pieceAt(from);
        Board temp = new Board(position);
        // moves[0] holds the number of moves that follow
        int moves[] = temp.legalMoves();
        int code = Board.moveCode(from, to);
        int piece = temp.squares[from];
        // For piece code 76 of either side, a legal move with the same from and to and a promotion
        // of 5 or 7 is preferred, and its full code, promotion included, replaces code.
        if((piece & ~1) == 76) {
          for(int z=1;z<=moves[0];++z){
            int move = moves[z];
            int promote = (move & 0x3f0000) >> 16;
            if(promote == 5 || promote == 7) {
              if((move & 65535) == code) {
                code = move;
                hasMove = true;
                break;
              }
            }
          }
        }
        // Otherwise, any legal move whose low 16 bits match makes the move valid, and the plain
        // from-to code is kept.
        if(!hasMove) {
          for(int z=1;z<=moves[0];++z){
            int move = moves[z];
            if((move & 65535) == code) {
              hasMove = true;
              break;
            }
          }
        }
        canvas.clearMessage();
        // An illegal target shows text 29 for four ticks and keeps the selection.
        if(!hasMove) {
          canvas.showMessage(Resources.text(29), 4, false);
          canvas.repaint();
        }
        else {
          fromSquare = from;
          targetSquare = to;
          movedPiece = srcpiece;
          moveCode = code;
          // Piece 2 reaching row 0 for side 0 or row 7 for side 1 opens the promotion menu in
          // stateSelect instead of showing the move.
          int promoteRank = currentPlayer == 0 ? 0 : 7;
          if(cursorRow == promoteRank && srcpiece == 2) {
            setGameState(stateSelect);
		    Menu select = new Menu(1);
		    select.show();
          }
          else setGameState(stateMove);
          // Input stays off until setGameState hands the turn back.
          selectionActive = false;
          selectedRow = selectedCol = -1;
        }
      }
      else selectedRow = selectedCol = -1;
    }
    else if(position.colorAt(Board.square(cursorCol, cursorRow)) == currentPlayer) {
      selectedCol = cursorCol;
      selectedRow = cursorRow;
    }
  }
  
  /**
   * Builds a fresh board and an engine for it; loadGame and setLevel need both.
   */
  public static final void initGame() {
    position = new Board();
    engine = new Engine(position);
    resetState();
  }

  public static void loadGame() {
    try {
      byte[] b = SaveStore.readRecord(SAVE_NAME);
      ByteArrayInputStream byte1 = new ByteArrayInputStream(b);
      DataInputStream ds1 = new DataInputStream(byte1);
      // Fields are read in the order saveGame writes them.
      turnOwner = ds1.readInt();
      setLevel(ds1.readInt());
      playerMode = ds1.readInt();
      spriteCodes[0] = ds1.readInt();
      spriteCodes[1] = ds1.readInt();
      clocks[0] = ds1.readInt();
      clocks[1] = ds1.readInt();
      int count = ds1.readInt();
      for(int z = 0;z < count;++z) {
        int move = ds1.readInt();
        // Bit 22 of each stored move is cleared before the move is replayed.
        move &= ~(1 << 22);
        position.makeMove(move);
      }
    }
    catch(Exception e) {
      // Any failure, including a missing record, ends in an alert, and moves replayed before the
      // failure stay on the board.
      menu.alert("error while reading save game");
    }
  }

  public static void startAnimation() {
    Animation animation = new Animation(0);
    animation.start();
  }

  /**
   * Clears running, unloads resources 0 to 4 and stops the engine if there is one.
   */
  public static void releaseResources() {
    running = false;
    for(int i = 0; i <= 4; ++i)
      Resources.unload(i);
    if(engine != null) {
      engine.stop();
      engine = null;
    }
  }

  public static void saveGame() {
    try {
      ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
      DataOutputStream ds1 = new DataOutputStream(stream1);
      // Layout: turnOwner, level, playerMode, two markers, two clocks, the move count, then
      // each move from history.
      ds1.writeInt(turnOwner);
      ds1.writeInt(level);
      ds1.writeInt(playerMode);
      ds1.writeInt(spriteCodes[0]);
      ds1.writeInt(spriteCodes[1]);
      ds1.writeInt(clocks[0]);
      ds1.writeInt(clocks[1]);
      ds1.writeInt(position.historyLength);
      for(int i = 0;i < position.historyLength;++i)
        ds1.writeInt(position.history[i]);
      // The single record replaces any earlier save.
      SaveStore.writeRecord(SAVE_NAME, stream1.toByteArray());
    }
    catch(Exception e) {
      menu.alert("error while saving game");
    }
  }

  public static void setLevel(int number) {
    level = number;
    engine.setLevel(number);
  }

  /**
   * True only when the store can be read and holds a record; reading creates an empty store if
   * none exists.
   */
  public static boolean hasSaveGame() {
    byte b[] = null;
    try {
      b = SaveStore.readRecord(SAVE_NAME);
    }
    catch(Exception e) {
      return false;
    }
    return b != null;
  }
  
  /**
   * Prints each legal move, numbered from 1, to the console.
   */
  public final static void dumpPositions() {
    int positions[] = position.legalMoves();
    for(int z=1;z <= positions[0];++z)
      System.out.println(z + ": " + position.moveText(positions[z]));
  }
}
