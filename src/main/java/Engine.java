/**
 * The computer's side. think() searches a copy of the position on a thread of its own: alpha-beta
 * one depth after another up to the level, within the level's time, on material, the pieces'
 * distance from the centre and mate. The move of the deepest finished depth is handed to
 * ChessGame as the player's moves are.
 */
public class Engine implements Runnable, GameConstants {
  // by piece code / 2: pawn, knight, bishop, rook, queen, king
  private static final int[] values = {0, 100, 300, 310, 500, 900, 0};
  private static final int mate = 100000;
  private Board position;
  private int depth;
  private long deadline;
  private Thread thread;
  private int bestMove;

  public Engine(Board position) {
    this.position = position;
  }

  /**
   * Level n searches n half-moves deep in at most n * timeoutMillis.
   */
  public void setLevel(int level) {
    depth = level;
    ChessGame.setTimeLimit(level * timeoutMillis / 1000);
  }

  public void think() {
    thread = new Thread(this);
    thread.start();
  }

  /**
   * Ends the search without playing its move.
   */
  public void stop() {
    thread = null;
  }

  public void run() {
    Board board = new Board(position);
    deadline = System.currentTimeMillis() + ChessGame.timeLimit * 1000L;
    int move = 0;
    try {
      for(int d = 1; d <= depth; ++d) {
        search(board, d, -mate - 1, mate + 1, 0);
        move = bestMove;
      }
    }
    catch(RuntimeException timeUp) { }
    if(thread != Thread.currentThread())
      return;
    int promotion = move >> 16 & 63;
    ChessGame.fromSquare = move & byteMask;
    ChessGame.targetSquare = move >> 8 & byteMask;
    ChessGame.movedPiece = position.pieceAt(ChessGame.fromSquare);
    ChessGame.moveCode = move;
    ChessGame.pieceValue = promotion != 0 ? promotion : noValue;
    ChessGame.setGameState(ChessGame.stateEngineMove);
  }

  /**
   * Negamax: the score for the side to move; at ply 0 it keeps the best move in bestMove.
   */
  private int search(Board board, int depth, int alpha, int beta, int ply) {
    if(board.state == 0)
      return -mate + ply;
    if(board.state == 2)
      return 0;
    if(depth == 0)
      return evaluate(board);
    if(System.currentTimeMillis() > deadline || thread != Thread.currentThread())
      throw new RuntimeException();
    int[] moves = order(board, ply == 0 ? bestMove : 0);
    for(int i = 0; i < moves.length; ++i) {
      Board next = new Board(board);
      next.makeMove(moves[i]);
      int score = -search(next, depth - 1, -beta, -alpha, ply + 1);
      if(score > alpha) {
        alpha = score;
        if(ply == 0)
          bestMove = moves[i];
        if(alpha >= beta)
          break;
      }
    }
    return alpha;
  }

  /**
   * The legal moves, first the given one, then captures of the dearest pieces.
   */
  private int[] order(Board board, int first) {
    int[] legal = board.legalMoves();
    int[] moves = new int[legal[0]];
    int[] keys = new int[legal[0]];
    for(int i = 0; i < moves.length; ++i) {
      int move = legal[i + 1];
      int key = move == first ? mate : values[Math.max(board.pieceAt(move >> 8 & byteMask), 0) / 2];
      int j = i;
      for(; j > 0 && keys[j - 1] < key; --j) {
        moves[j] = moves[j - 1];
        keys[j] = keys[j - 1];
      }
      moves[j] = move;
      keys[j] = key;
    }
    return moves;
  }

  private int evaluate(Board board) {
    int score = 0;
    for(int sq = 26; sq < 118; ++sq) {
      int p = board.squares[sq];
      if(p < 0)
        continue;
      int col = (sq - 26) % 12, row = (sq - 26) / 12;
      int value = values[p >> 1];
      if(p >> 1 != Board.king / 2)
        value += 14 - Math.abs(2 * col - 7) - Math.abs(2 * row - 7);
      score += (p & 1) == board.sideToMove() ? value : -value;
    }
    return score;
  }
}
