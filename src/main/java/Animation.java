/**
 * Counts the seconds the engine thinks and advances the thinking bar each frame while the panel
 * is shown, for as long as a game runs.
 */
public class Animation extends Thread implements GameConstants {
  private int seconds;

  public Animation(int seconds) {
    this.seconds = seconds;
  }

  public void run() {
    while(ChessGame.running) {
      try {
        Thread.sleep(frameMillis);
      }
      catch(InterruptedException e) { }
      if(ChessGame.showPanel) {
        if(seconds < ChessGame.timeLimit)
          ++seconds;
        ChessGame.setProgress(seconds);
      }
      else seconds = 0;
    }
  }
}
