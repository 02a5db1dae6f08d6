/*
 * MIDlet entry point: the constructor loads resources and records the Display, and startApp
 * creates the settings before the first menu, since BoardCanvas builds its feedback player from
 * them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
  public static Display display;

  public Midlet() {
    Resources.load();
    ChessGame.midlet = this;
    display = Display.getDisplay(this);
  }
  
  public void startApp() {
    ChessGame.options = new Settings();
    ChessGame.menu = new Menu(0);	// DO INITIAL MENU
    new Starter(1);
  }
  
  public void pauseApp() { }
  public void destroyApp(boolean cond) { }

  public static void showScreen(Displayable scr) {
    display.setCurrent(scr);
  }
}
