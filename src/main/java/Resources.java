import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The images and texts of the game. Image INDEX of set SET is the resource /SET_INDEX.png: set 0
 * the white and set 1 the black pieces by Board.spriteOf, set 4 the board glyphs; sets 2 and 3
 * hold none.
 */
public class Resources {
  private static final int[] imageCounts = {6, 6, 0, 0, 31};
  private static Image[][] images = new Image[5][];
  private static String[] texts;

  public static void load() {
    // 19 to 28 are not used.
    texts = new String[] {
      "Chess", "1 player", "2 players", "Continue", "Level", "Options", "Exit", "Back",
      "Queen", "Rook", "Bishop", "Knight", "Vibration", "Autosave", "Sound", "OK",
      "Promotion", "Game over", "New game", "", "", "", "", "", "", "", "", "", "",
      "Illegal move", "Check!", "Checkmate", "Stalemate"
    };
    for(int set = 0; set < imageCounts.length; ++set) {
      images[set] = new Image[imageCounts[set]];
      for(int i = 0; i < imageCounts[set]; ++i) {
        try {
          images[set][i] = Image.createImage("/" + set + "_" + i + ".png");
        }
        catch(IOException e) {
          throw new RuntimeException("missing /" + set + "_" + i + ".png");
        }
      }
    }
  }

  public static String text(int index) {
    return texts[index];
  }

  /**
   * Draws at x, y within the clip that g has.
   */
  public static void draw(int set, int index, Graphics g, int x, int y) {
    g.drawImage(images[set][index], x, y, Graphics.TOP | Graphics.LEFT);
  }

  public static int width(int set, int index) {
    return images[set][index].getWidth();
  }

  public static int height(int set, int index) {
    return images[set][index].getHeight();
  }

  public static void unload(int set) {
    images[set] = null;
  }
}
