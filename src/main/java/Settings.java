import java.io.IOException;

/**
 * The on/off options: 0 vibration, 1 autosave, 2 sound. They are kept through SaveStore in a
 * record of their own, a byte each, and all are on until the player changes them.
 */
public class Settings {
  private final static String SAVE_NAME = "chess_settings";
  private byte[] flags = {1, 1, 1};

  public Settings() {
    try {
      byte[] b = SaveStore.readRecord(SAVE_NAME);
      if(b != null)
        flags = b;
    }
    catch(IOException e) { }
  }

  public boolean isOn(int option) {
    return flags[option] != 0;
  }

  public void set(int option, boolean on) {
    flags[option] = (byte)(on ? 1 : 0);
  }

  public void save() throws IOException {
    SaveStore.writeRecord(SAVE_NAME, flags);
  }
}
