/**
 * A chess position on a 12x12 board with a 2-wide border: square(col, row) = 26 + 12*row + col,
 * row 0 being rank 8. A square holds -1 when empty, invalidIndex off the board, or a piece code
 * (pawn 2, knight 4, bishop 6, rook 8, queen 10, king 12) with the side in bit 0, white 0 moving
 * up. A move has the from square in bits 0-7, the to square in bits 8-15 and the promotion piece
 * in bits 16-21.
 */
public class Board implements GameConstants {
  public static final int pawn = 2, knight = 4, bishop = 6, rook = 8, queen = 10, king = 12;
  private static final int[] knightSteps = {-25, -23, -14, -10, 10, 14, 23, 25};
  private static final int[] kingSteps = {-13, -12, -11, -1, 1, 11, 12, 13};
  private static final int[] backRank = {rook, knight, bishop, queen, king, bishop, knight, rook};
  private static final String promotionLetters = "  nbrq";

  public int[] squares = new int[144];
  public int[] history = new int[maxHistory];
  public int historyLength;
  /**
   * After makeMove: 0 checkmate, 1 check, 2 stalemate, noValue while play goes on.
   */
  public int state = noValue;
  /**
   * The last move as ChessGame shows it: from, to, moved, arriving, promotion, and what stood on
   * the to square.
   */
  public int[] shownMove = new int[6];
  private int side;
  // bit 0 white's king side, bit 1 white's queen side, bits 2 and 3 the same for black
  private int castling = 15;
  // the square a pawn passed in a double step just made, else 0
  private int passedSquare;
  private int[] kings = {square(4, 7), square(4, 0)};
  private int[] moves;

  public Board() {
    for(int i = 0; i < 144; ++i)
      squares[i] = invalidIndex;
    for(int col = 0; col < boardCols; ++col) {
      squares[square(col, 0)] = backRank[col] | 1;
      squares[square(col, 1)] = pawn | 1;
      for(int row = 2; row < 6; ++row)
        squares[square(col, row)] = noValue;
      squares[square(col, 6)] = pawn;
      squares[square(col, 7)] = backRank[col];
    }
  }

  public Board(Board b) {
    squares = copy(b.squares);
    history = copy(b.history);
    historyLength = b.historyLength;
    state = b.state;
    shownMove = copy(b.shownMove);
    side = b.side;
    castling = b.castling;
    passedSquare = b.passedSquare;
    kings = copy(b.kings);
    moves = b.moves;
  }

  private static int[] copy(int[] a) {
    int[] b = new int[a.length];
    System.arraycopy(a, 0, b, 0, a.length);
    return b;
  }

  public static int square(int col, int row) {
    return 26 + 12 * row + col;
  }

  public static int moveCode(int from, int to) {
    return from | to << 8;
  }

  /**
   * The index of a piece's image in sets 0 and 1: pawn 0, knight 1, bishop 2, rook 3, queen 4,
   * king 5.
   */
  public static int spriteOf(int piece) {
    return piece / 2 - 1;
  }

  public int pieceAt(int sq) {
    return squares[sq] < 0 ? noValue : squares[sq] & ~1;
  }

  public int colorAt(int sq) {
    return squares[sq] < 0 ? noValue : squares[sq] & 1;
  }

  public int sideToMove() {
    return side;
  }

  public void storeMove(int from, int to, int moved, int arriving, int promotion) {
    shownMove = new int[] {from, to, moved, arriving, promotion, squares[to]};
  }

  public String moveText(int move) {
    int from = move & byteMask, to = move >> 8 & byteMask, promotion = move >> 16 & 63;
    return squareText(from) + "-" + squareText(to)
      + (promotion != 0 ? promotionLetters.substring(promotion / 2, promotion / 2 + 1) : "");
  }

  private static String squareText(int sq) {
    return "" + (char)('a' + (sq - 26) % 12) + (8 - (sq - 26) / 12);
  }

  /**
   * Plays a legal move, or its plain from/to code with the promotion piece in bits 16-21, and
   * sets state for the side then to move.
   */
  public void makeMove(int move) {
    int from = move & byteMask, to = move >> 8 & byteMask, promotion = move >> 16 & 63;
    int moved = squares[from];
    int piece = moved & ~1;
    if(piece == pawn && to == passedSquare)
      squares[passedPawn()] = noValue;
    passedSquare = piece == pawn && (to - from == 24 || from - to == 24) ? (from + to) / 2 : 0;
    if(piece == king) {
      kings[side] = to;
      // castling: the rook passes to the square the king crossed
      if(to - from == 2 || from - to == 2) {
        int corner = to > from ? from + 3 : from - 4;
        squares[(from + to) / 2] = squares[corner];
        squares[corner] = noValue;
      }
    }
    squares[to] = promotion != 0 ? promotion | side : moved;
    squares[from] = noValue;
    castling &= ~(castlingLost(from) | castlingLost(to));
    history[historyLength++] = move;
    side = 1 - side;
    moves = null;
    boolean check = attacked(kings[side], 1 - side);
    if(legalMoves()[0] == 0)
      state = check ? 0 : 2;
    else
      state = check ? 1 : noValue;
  }

  private static int castlingLost(int sq) {
    switch(sq) {
      case 110: return 2;
      case 114: return 3;
      case 117: return 1;
      case 26: return 8;
      case 30: return 12;
      case 33: return 4;
    }
    return 0;
  }

  /**
   * Returns [count, move1, ..., moveN], every legal move of the side to move; the array is
   * shared, so callers read it only.
   */
  public int[] legalMoves() {
    if(moves != null)
      return moves;
    int[] list = new int[256];
    int n = 0;
    for(int from = 26; from < 118; ++from) {
      int p = squares[from];
      if(p < 0 || (p & 1) != side)
        continue;
      int piece = p & ~1;
      if(piece == pawn) {
        int ahead = side == 0 ? -12 : 12;
        int to = from + ahead;
        if(squares[to] == noValue) {
          n = addPawnMove(list, n, from, to);
          if((from - 26) / 12 == (side == 0 ? 6 : 1) && squares[to + ahead] == noValue)
            n = addMove(list, n, from, to + ahead, 0);
        }
        for(to = from + ahead - 1; to <= from + ahead + 1; to += 2)
          if(squares[to] >= 0 && (squares[to] & 1) != side || to == passedSquare)
            n = addPawnMove(list, n, from, to);
      }
      else {
        int[] steps = piece == knight ? knightSteps : kingSteps;
        for(int i = 0; i < 8; ++i) {
          int step = steps[i];
          if(piece == bishop && !diagonal(step) || piece == rook && diagonal(step))
            continue;
          for(int to = from + step; squares[to] != invalidIndex; to += step) {
            if(squares[to] >= 0 && (squares[to] & 1) == side)
              break;
            n = addMove(list, n, from, to, 0);
            if(squares[to] >= 0 || piece == knight || piece == king)
              break;
          }
        }
      }
    }
    // castling: the king moves two squares over squares that are empty and not attacked
    int home = kings[side];
    int rights = castling >> 2 * side;
    if((rights & 3) != 0 && !attacked(home, 1 - side)) {
      if((rights & 1) != 0 && squares[home + 1] == noValue && squares[home + 2] == noValue
         && !attacked(home + 1, 1 - side))
        n = addMove(list, n, home, home + 2, 0);
      if((rights & 2) != 0 && squares[home - 1] == noValue && squares[home - 2] == noValue
         && squares[home - 3] == noValue && !attacked(home - 1, 1 - side))
        n = addMove(list, n, home, home - 2, 0);
    }
    list[0] = n;
    moves = list;
    return list;
  }

  private int addPawnMove(int[] list, int n, int from, int to) {
    if(to < square(0, 1) || to > square(7, 6)) {
      for(int promotion = queen; promotion >= knight; promotion -= 2)
        n = addMove(list, n, from, to, promotion);
      return n;
    }
    return addMove(list, n, from, to, 0);
  }

  /**
   * Adds the move unless it leaves the mover's king attacked.
   */
  private int addMove(int[] list, int n, int from, int to, int promotion) {
    int moved = squares[from], taken = squares[to];
    int passedPawn = (moved & ~1) == pawn && to == passedSquare ? passedPawn() : 0;
    int own = (moved & ~1) == king ? to : kings[side];
    squares[to] = moved;
    squares[from] = noValue;
    if(passedPawn != 0)
      squares[passedPawn] = noValue;
    boolean check = attacked(own, 1 - side);
    squares[from] = moved;
    squares[to] = taken;
    if(passedPawn != 0)
      squares[passedPawn] = pawn | 1 - side;
    if(!check)
      list[++n] = moveCode(from, to) | promotion << 16;
    return n;
  }

  /**
   * The square of the pawn that just passed passedSquare in a double step.
   */
  private int passedPawn() {
    return passedSquare + (side == 0 ? 12 : -12);
  }

  private boolean attacked(int sq, int by) {
    int ahead = by == 0 ? 12 : -12;
    if(squares[sq + ahead - 1] == (pawn | by) || squares[sq + ahead + 1] == (pawn | by))
      return true;
    for(int i = 0; i < 8; ++i) {
      if(squares[sq + knightSteps[i]] == (knight | by) || squares[sq + kingSteps[i]] == (king | by))
        return true;
      int step = kingSteps[i];
      int to = sq + step;
      while(squares[to] == noValue)
        to += step;
      int p = squares[to];
      if(p == (queen | by) || p == ((diagonal(step) ? bishop : rook) | by))
        return true;
    }
    return false;
  }

  private static boolean diagonal(int step) {
    return step == 11 || step == -11 || step == 13 || step == -13;
  }
}
