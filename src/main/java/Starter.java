/**
 * Brings the menu that Midlet.startApp built to the screen, after the given number of frames,
 * once startApp has returned.
 */
public class Starter extends Thread implements GameConstants {
  private int frames;

  public Starter(int frames) {
    this.frames = frames;
    start();
  }

  public void run() {
    try {
      Thread.sleep(frames * frameMillis);
    }
    catch(InterruptedException e) { }
    ChessGame.menu.show();
  }
}
