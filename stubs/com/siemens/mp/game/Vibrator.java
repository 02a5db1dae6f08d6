package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's vibrator, which no registry serves: prints the vibration the
 * phone would make.
 */
public class Vibrator {
  public static void triggerVibrator(int duration) {
    System.out.println("Vibrator: vibrates for " + duration + " ms");
  }
}
