/*
 * Draws the chess screen into an off-screen image and copies it to the display. It also runs a
 * once-a-second thread that ages the message, advances the running clock and repaints. paint reads
 * the board, cursor, clocks, move markers and thinking panel from ChessGame's static fields. While
 * ChessGame is in stateMove, paint blinks the moving piece over three frames and then calls
 * setGameState(stateCheck) to commit the move. keyPressed turns keys into cursor steps, selections
 * or the menu, and showNotify and hideNotify start and stop the thread.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BoardCanvas extends Canvas implements GameConstants, Definitions, Runnable {
    public static final int sceneMain = 0;
    public static final int sceneGame = sceneMain;
    /**
     * Message text is drawn centred over the board while messageTicks is positive; the ticks fall
     * by one per run-loop pass, about once a second, and a blocking message also swallows key
     * presses.
     */
    public String message;
    public int messageTicks;
    public boolean messageBlocking;
    /**
     * Image the size of the canvas; paint draws everything here first, then copies it to the
     * screen in one drawImage.
     */
    private Image backBuffer;
    private Graphics graphicsBuffer;
    private Font font;
    private int fontHeight, canvasWidth, canvasHeight;
    public int spare;
    /**
     * run keeps looping only while its own thread is the one stored here, so replacing or clearing
     * this field stops the previous loop.
     */
    private Thread thread;

    /**
     * ChessGame.options must already exist, since the feedback player is built from it; showScreen
     * comes last so the buffer and font are ready before showNotify starts the thread.
     */
    public BoardCanvas() {
        ChessGame.sound = new FeedbackPlayer(ChessGame.options);
        backBuffer = Image.createImage(getWidth(), getHeight());
        graphicsBuffer = backBuffer.getGraphics();
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        fontHeight = font.getHeight();
        canvasWidth = getWidth();
        canvasHeight = getHeight();
        Midlet.showScreen(this);
    }
    
    /**
     * Takes a board column and row, not pixels; the origin (x*boardSize+5, y*boardSize+boardSize)
     * matches paint's x0 and y0, and the outline sits one pixel outside the square. Example:
     * column 2, row 3 gives origin (21,32) and an outline starting at (20,31); color indexes
     * colorPalette.
     */
    private void drawCursor(Graphics g, int x, int y, int color) {
        int tx = x * boardSize + 5;
        int ty = y * boardSize + boardSize;
        g.setColor(colorPalette[color]);
        g.drawRect(tx - 1, ty - 1, boardSize + 1, boardSize + 1);
    }
    
    // negative digit count pads with leading zeros
    private int drawNumber(Graphics g, int x, int y, int n, int decimals, int alignment) {
        // Digits are stored least significant first in a zero-filled array, so asking for more
        // digits than n has yields leading zeros; ten slots hold any int.
        int a[] = new int[10];
        int index = 0;
        do {
            a[index++] = n % 10;
            n /= 10;
        } while(n != 0);
        // A decimals of 0 draws every digit; a positive value draws at most that many low digits,
        // so 1234 with 3 draws 234; a negative value draws exactly that many, so 7 with -2 draws
        // 07.
        if(decimals == 0)
            decimals = index;
        if(decimals < 0)
            decimals = -decimals;
        else if(index < decimals)
            decimals = index;
        // Digits are drawn most significant first, each digit used as the glyph index in sheet 4
        // and followed by one pixel; the returned x is where the next glyph can start.
        for(int i = decimals - 1; i >= 0; --i) {
            Resources.draw(4, a[i], g, x, y);
            x += Resources.width(4, a[i]) + 1;
        }
        return x;
    }
    
    /**
     * time is in seconds and glyph 20 separates the fields. Example: 3725 gives h=1, m=2, s=5 and
     * draws 1:02:05. From 10 hours only H:MM is drawn, and from 1000 hours only the hour count.
     */
    private void drawTime(Graphics g, int x, int y, int time) {
        int space = Resources.width(4, 20) + 1;
        int s = time % 60;
        time /= 60;
        int m = time % 60;
        time /= 60;
        int h = time;
        if(h >= 1000)
            drawNumber(g, x, y, h, 5, 0);
        else
        if(h > 9) {
            x = drawNumber(g, x, y, h, 3, 0);
            Resources.draw(4, 20, g, x, y);
            x += space;
            drawNumber(g, x, y, m, -2, 0);
        } else {
            x = drawNumber(g, x, y, h, 1, 0);
            Resources.draw(4, 20, g, x, y);
            x = drawNumber(g, x + space, y, m, -2, 0);
            Resources.draw(4, 20, g, x, y);
            x += space;
            drawNumber(g, x, y, s, -2, 0);
        }
    }
    
    /**
     * Outlines the rectangle in topColor and, when it is at least three pixels wide, draws a line
     * just inside the top edge in bottomColor, all on the back buffer.
     */
    private final void drawBox(Graphics g, int x, int y, int width, int height, int topColor,int bottomColor) {
        graphicsBuffer.setColor(topColor);
        graphicsBuffer.drawRect(x, y, width - 1, height - 1);
        if(width >= 3) {
            graphicsBuffer.setColor(bottomColor);
            graphicsBuffer.drawLine(x + 1, y + 1, (x + width) - 2, y + 1);
        }
    }

    /**
     * Draws the five 5-bit glyph indices packed by ChessGame.encodeMarker, lowest bits first, each
     * from sheet 4 and followed by one pixel.
     */
    private void drawBits(Graphics g, int x, int y, int value) {
        for(int i = 0; i < 5; i++) {
            int code = value & 31;
            value >>= 5;
            Resources.draw(4, code, g, x, y);
            x += Resources.width(4, code) + 1;
        }
    }

    public void paint(Graphics g) {
        // Holding the canvas lock, only one paint at a time reads the shared game fields and
        // advances frameCounter.
        synchronized(this) {
            int selectedX = ChessGame.selectedCol;
            int selectedY = ChessGame.selectedRow;
            int selectorX = ChessGame.cursorCol;
            int selectorY = ChessGame.cursorRow;
            Board position = ChessGame.position;
            int blink = ChessGame.blinkPhase;
            // background keeps frameCounter's value from before the increment; the move blink
            // below tests its low bit.
            int background = ChessGame.frameCounter;
            ChessGame.frameCounter++;
            try {
                int y0 = boardSize;
                // Squares index a 12-wide array: 26 is the first playable square, and after eight
                // squares per row the index skips four, so row 1 starts at 38.
                int iSquare = 26;
                for(int y = 0; y < boardRows; y++) {
                    int x0 = 5;
                    // The starting colour flips every row and every square, giving a checkerboard;
                    // colour 1 uses glyph 30 and colour 0 glyph 29.
                    int color = 1 - (y & 1);
                    for(int x = 0; x < boardCols; x++) {
                        int piece = -1, spriteIndex = -1;
                        int pieceNum = position.pieceAt(iSquare);
                        int pieceColor = position.colorAt(iSquare);
                        // the moving piece blinks between its squares while the move is shown
                        if(ChessGame.gameState == stateMove && (background & 1) == 0)
                        {
                            // On even frames the target square shows arrivingPiece, whose low bit
                            // is the side and the rest the piece, and the source square is drawn
                            // empty; odd frames show the unchanged board.
                            if(iSquare == ChessGame.targetSquare) {
                                pieceNum = ChessGame.arrivingPiece & 0xFE;
                                pieceColor = ChessGame.arrivingPiece & 1;
                            }
                            if(iSquare == ChessGame.fromSquare) {
                                pieceColor = -1;
                            }
                        }
                        // A colour of -1 marks an empty square; otherwise the colour is passed to
                        // Resources.draw as the sheet to draw the piece from.
                        if(pieceColor != -1) {
                            piece = pieceColor;
                            spriteIndex = Board.spriteOf(pieceNum);
                        }
                        Resources.draw(4, color != 0 ? 30 : 29, graphicsBuffer, x0, y0);
                        if(piece >= 0)
                            Resources.draw(piece, spriteIndex, graphicsBuffer, x0, y0);
                        iSquare++;
                        x0 += boardSize;
                        color = 1 - color;
                    }
                    iSquare += 4;
                    y0 += boardSize;
                }
                // With a piece selected, the selected square is outlined in palette colour 0 and
                // the cursor in colour 2; otherwise only the cursor is outlined, in colour 0.
                if(ChessGame.selectionActive) {
                    boolean selectorSelected = selectorX == selectedX && selectorY == selectedY;
                    if(selectedX >= 0)
                    {
	                drawCursor(graphicsBuffer, selectedX, selectedY, 0);
	                drawCursor(graphicsBuffer, selectorX, selectorY, 2);
                    }
                    else
                        drawCursor(graphicsBuffer, selectorX, selectorY, 0);
                }
                // setGameState(stateMove) resets frameCounter to 0, so this commits the move on
                // the third paint, after frames drawn as moved, unmoved and moved again.
                if(ChessGame.gameState == stateMove && ChessGame.frameCounter >= 3)
                    ChessGame.setGameState(stateCheck);
                Resources.draw(4, 25, graphicsBuffer, 0, 0);
                Resources.draw(4, 26, graphicsBuffer, 0, 72);
                Resources.draw(4, 27, graphicsBuffer, 0, boardCols);
                Resources.draw(4, 28, graphicsBuffer, 69, boardCols);
                // Clocks are in seconds; index 0 is drawn at whiteClockY and index 1 at
                // blackClockY.
                drawTime(graphicsBuffer, clockX, whiteClockY, ChessGame.clocks[0]);
                drawTime(graphicsBuffer, clockX, blackClockY, ChessGame.clocks[1]);
                // Once the game ends, turnOwner is -1, so neither turn marker is drawn.
                if(ChessGame.turnOwner == 0)
                    Resources.draw(4, 23, graphicsBuffer, turnX, whiteTurnY);
                if(ChessGame.turnOwner == 1)
                    Resources.draw(4, 24, graphicsBuffer, turnX, 0);
                if(ChessGame.showPanel) {
                    int bar = Resources.width(4, 21);
                    int waitHeight = Resources.height(4, 21);
                    Resources.draw(4, 21, graphicsBuffer, panelX, panelY);
                    // The clip reveals glyph 22 over glyph 21 from the left as progress climbs
                    // from 0 to 25; if the bar is 25 pixels wide, progress 10 shows 10 pixels. The
                    // full clip is restored so later drawing is not cut.
                    graphicsBuffer.setClip(panelX, panelY, bar - (25 - ChessGame.progress), waitHeight);
                    Resources.draw(4, 22, graphicsBuffer, panelX, panelY);
                    graphicsBuffer.setClip(0, 0, getWidth(), getHeight());
                }
                if(ChessGame.spriteCodes[0] != 0)
                    drawBits(graphicsBuffer, statusX, whiteMoveY, ChessGame.spriteCodes[0]);
                if(ChessGame.spriteCodes[1] != 0)
                    drawBits(graphicsBuffer, statusX, blackMoveY, ChessGame.spriteCodes[1]);
                if(messageTicks > 0) {
                    int width = font.stringWidth(message) + 6;
                    int height = fontHeight + 4;
                    // Subtraction binds before the shift, so this is (canvasWidth - width) / 2;
                    // for example, a canvas of 101 and a box of 41 give x = 30.
                    int x = canvasWidth - width >> 1;
                    int y = canvasHeight - fontHeight >> 1;
                    graphicsBuffer.setFont(font);
                    graphicsBuffer.setColor(255, 255, 200);
                    graphicsBuffer.fillRect(x + 1, y + 1, width - 1, height - 1);
                    graphicsBuffer.setColor(0);
                    graphicsBuffer.drawRect(x, y, width, height);
                    graphicsBuffer.drawString(message, x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
                }
                // The finished image is copied to the screen only while the canvas is shown.
                if(isShown())
                    g.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
                // blinkPhase alternates between 0 and 1 on each paint, and moveCursor resets it to
                // 0.
                ChessGame.blinkPhase++;
                ChessGame.blinkPhase %= 2;
            } catch(Exception e) {
            }
        }
    }
    
    protected void keyPressed(int code) {
        try {
            // While a blocking message is up, every key is ignored; any other key first dismisses
            // the current message.
            if(messageTicks > 0 && messageBlocking)
                return;
            messageTicks = 0;
            // Key codes -1 and -4 open the game menu even while board input is disabled.
            if(code == -1 || code == -4) {
                ChessGame.menu.show();
                return;
            }
            // Board keys count only while ChessGame.selectionActive is set, which setGameState
            // does when the side to move is the human's.
            if(!ChessGame.selectionActive)
                return;
            int game = getGameAction(code);
            // '0' prints the legal moves to the console and then falls through to the checks
            // below.
            if(code == '0')
                ChessGame.dumpPositions();
            // '5' and FIRE are tested before the digit range, so '5' selects and never reaches
            // moveCursor's still index 4.
            if(code == '5' || game == Canvas.FIRE)
                ChessGame.handleSelection();
            else
            if(code >= '1' && code <= '9')
                ChessGame.moveCursor(code - '1');
            else
            switch(game) {
                // Arrow actions reuse the step-table indices of keys 2, 4, 6 and 8: up is index 1,
                // left 3, right 5 and down 7.
                case Canvas.UP:
                    ChessGame.moveCursor(1);
                    break;

                case Canvas.LEFT:
                    ChessGame.moveCursor(3);
                    break;

                case Canvas.RIGHT:
                    ChessGame.moveCursor(5);
                    break;

                case Canvas.DOWN:
                    ChessGame.moveCursor(7);
                    break;

                default:
                    break;
            }
        }
        catch(Exception e) { }
    }
    
    public void run() {
        Thread t = Thread.currentThread();
        // The loop runs only while this thread is the one stored in thread, so hideNotify or a
        // later showNotify ends it.
        while(t == thread) {
            try {
                // Each pass ages the message, adds a second to the running clock and repaints
                // synchronously, then sleeps for what is left of 1000 ms; a pass longer than a
                // second is not made up.
                long t0 = System.currentTimeMillis();
                tickMessage();
                ChessGame.countSecond();
                repaint();
                serviceRepaints();
                long time = 1000L - (System.currentTimeMillis() - t0);
                if(time > 0L)
                    Thread.sleep(time);
            } catch(Exception e) { }
        }
    }

    // a blocking message waits until its ticks run out or the canvas is hidden
    public void showMessage(String message, int ticks, boolean block) {
        this.message = message;
        messageTicks = ticks;
        messageBlocking = block;
        // The wait relies on the run thread lowering messageTicks about once a second, so a 4-tick
        // blocking message holds the caller for roughly four seconds.
        while(block && messageTicks > 0 && isShown())
            Thread.yield();
    }

    public void clearMessage() {
        messageTicks = 0;
    }

    public void tickMessage() {
        if(messageTicks > 0)
            messageTicks--;
    }
    
    /**
     * Called when the canvas becomes visible; starts a fresh timer thread.
     */
    protected void showNotify() {
        thread = new Thread(this);
        thread.start();
    }

    /**
     * Clearing thread makes the running loop exit after its current pass, which also stops the
     * clocks while the canvas is hidden.
     */
    protected void hideNotify() {
        thread = null;
        System.gc();
    }
}
