/**
 * Game states shared by ChessGame and BoardCanvas; ChessGame declares the same values.
 */
public interface Definitions {
  int stateMove = 2;
  int stateCheck = 3;
}
