/**
 * Shared constants: boardSize 8 is both the row and column count and the pixel size of a square in
 * BoardCanvas. The layout values place the clocks, the turn marker, the move markers and the
 * thinking panel in pixels. colorPalette is indexed by drawCursor's colour argument: 0 for the
 * cursor and 2 for the cursor while a piece is selected. The rest are colours, limits and timing
 * values.
 */
public interface GameConstants {
  boolean debugMode = false;

  // size of game board
  public static final int boardSize = 8;
  public static final int boardRows = boardSize;
  public static final int searchDepth = 5;
  public static final int boardCols = boardSize;
  public static final int squareCount = boardCols * boardRows;

  // screen layout
  public static final int clockX = 75;
  public static final int whiteClockY = 56;
  public static final int blackClockY = 19;
  public static final int statusX = 77;
  public static final int whiteTurnY = 62;
  public static final int zero = 0;
  public static final int turnX = 77;
  public static final int whiteMoveY = 49;
  public static final int blackMoveY = 27;
  public static final int hintIconIndex = 21;
  public static final int hintY = 35;
  public static final int panelX = 72;
  public static final int panelY = 38;
  public static final int panelHeight = 25;

  public static final int colorDark = 0xB0C0B0;
  public static final int colorLight = 0xF0F0E0;
  public static final int colorWhite = 0xFFFFFF;
  public static final int colorCursor = 0x0000E9;
  public static final int colorHighlight = 0x7777FF;
  public static int colorPalette[] = { colorCursor, colorHighlight, 0xFF3737, 0xD00000 };

  public static final int maxRecords = 3;

  public static final int byteMask = 0xFF;
  public static final int maxByte = 0xFF;

  public static final int maxHistory = 200;
  public static final int noValue = -1;
  public static final int invalidIndex = -2;

  public static final int frameMillis = 1000;
  public static final int timeoutMillis = 4000;
  public static final int messageDelay = 1500;

  public static final int vibrateDuration = 4;
}
