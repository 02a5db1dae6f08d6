/*
 * Tests Board's move generation and game states on positions reached by replaying coordinate moves
 * from the start. Moves are parsed by move, played by play, and read back as text by legal.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class BoardTest {
  /**
   * For "e2e4", e2 is column 4, row 6, giving square 26 + 72 + 4 = 102; e4 gives 78, so the code
   * is 102 | 78 << 8. A fifth letter sets the promotion: 'n' is index 1 of " nbrq", giving 2 + 2 =
   * 4, the knight.
   */
  static int move(String m) {
    int code = Board.moveCode(Board.square(m.charAt(0) - 'a', '8' - m.charAt(1)),
                              Board.square(m.charAt(2) - 'a', '8' - m.charAt(3)));
    return m.length() > 4 ? code | (2 + 2 * " nbrq".indexOf(m.charAt(4))) << 16 : code;
  }

  /**
   * makeMove does not check legality, so the moves given must be legal.
   */
  static Board play(String moves) {
    Board b = new Board();
    String[] list = moves.split(" ");
    for(int i = 0; i < list.length; ++i)
      b.makeMove(move(list[i]));
    return b;
  }

  static String legal(Board b) {
    int[] moves = b.legalMoves();
    StringBuffer s = new StringBuffer();
    // Each move is followed by a space, so a search for "e2-e4 " cannot match a longer move text.
    for(int i = 1; i <= moves[0]; ++i)
      s.append(b.moveText(moves[i])).append(' ');
    return s.toString();
  }

  @Test
  public void listsTheMovesOfTheStart() {
    Board b = new Board();
    // 16 pawn moves plus 4 knight moves.
    assertEquals(20, b.legalMoves()[0]);
    assertTrue(legal(b).indexOf("e2-e4 ") >= 0);
    assertTrue(legal(b).indexOf("g1-f3 ") >= 0);
  }

  @Test
  public void castlesOnBothWingsButNotThroughCheck() {
    Board b = play("e2e4 e7e5 g1f3 g8f6 f1c4 f8c5");
    assertTrue(legal(b).indexOf("e1-g1") >= 0);
    b.makeMove(move("e1g1"));
    assertEquals(Board.rook, b.pieceAt(Board.square(5, 7)));
    assertEquals(-1, b.colorAt(Board.square(7, 7)));
    // White has castled queen side, so black is to move with its own castling open.
    b = play("d2d4 d7d5 b1c3 b8c6 c1f4 c8f5 d1d2 d8d7 e1c1");
    assertTrue(legal(b).indexOf("e8-c8") >= 0);
    b.makeMove(move("e8c8"));
    assertEquals(Board.king | 1, b.squares[Board.square(2, 0)]);
    assertEquals(Board.rook | 1, b.squares[Board.square(3, 0)]);
    // the bishop on a6 watches f1
    b = play("e2e4 b7b6 g1f3 c8a6 g2g3 b8c6 f1g2 c6b8");
    // Castling is refused because the king would pass over f1.
    assertEquals(-1, legal(b).indexOf("e1-g1"));
  }

  @Test
  public void takesEnPassantOnlyAtOnce() {
    Board b = play("e2e4 a7a6 e4e5 d7d5");
    assertTrue(legal(b).indexOf("e5-d6") >= 0);
    b.makeMove(move("e5d6"));
    assertEquals(-1, b.colorAt(Board.square(3, 3)));
    // Two quiet moves clear the passed square, so the capture is gone.
    assertEquals(-1, legal(play("e2e4 a7a6 e4e5 d7d5 a2a3 a6a5")).indexOf("e5-d6"));
  }

  @Test
  public void promotesToTheChosenPiece() {
    Board b = play("a2a4 b7b5 a4b5 a7a6 b5a6 c8b7 a6b7 b8c6");
    String moves = legal(b);
    // Promotions are listed from queen down to knight, and capturing onto a8 promotes as well.
    assertTrue(moves.indexOf("b7-b8q b7-b8r b7-b8b b7-b8n") >= 0);
    assertTrue(moves.indexOf("b7-a8n") >= 0);
    b.makeMove(move("b7a8n"));
    assertEquals(Board.knight, b.squares[Board.square(0, 0)]);
  }

  @Test
  public void tellsCheckMateAndStalemate() {
    assertEquals(1, play("e2e4 f7f6 d1h5").state);
    Board b = play("f2f3 e7e5 g2g4 d8h4");
    assertEquals(0, b.state);
    assertEquals(0, b.legalMoves()[0]);
    b = play("e2e3 a7a5 d1h5 a8a6 h5a5 h7h5 h2h4 a6h6 a5c7 f7f6 c7d7 e8f7 d7b7 d8d3 "
             + "b7b8 d3h7 b8c8 f7g6 c8e6");
    assertEquals(2, b.state);
    // -1 means play goes on.
    assertEquals(-1, play("e2e4").state);
  }
}
