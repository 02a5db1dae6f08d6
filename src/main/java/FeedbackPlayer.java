/*
 * Implements Feedback on the Siemens game API: playEffect(1) vibrates for 500 ms when settings
 * option 0 is on, onEvent does nothing, and setLevel stores the level only when option 2 is on.
 */
import com.siemens.mp.game.Sound;
import com.siemens.mp.game.Vibrator;

public class FeedbackPlayer implements Feedback {
  private Settings options;
  private int level;

  public FeedbackPlayer(Settings options) {
    this.options = options;
  }

  public void onEvent(int event) { }

  public void setLevel(int level) {
    if(!options.isOn(2))
      return;
    this.level = level;
    System.gc();
  }

  public void playEffect(int effect) {
    if(!options.isOn(0))
      return;
    
    try {
      switch(effect) {
        case 1:
	  Vibrator.triggerVibrator(500);
          break;
      }
    }
    catch(Exception e) { }
  }

  private void playTone(int note, int duration) {
    Sound.playTone(note, duration);
  }
}
