/**
 * What the game asks of the phone when something happens on the board.
 */
public interface Feedback {
  void playEffect(int effect);
}
