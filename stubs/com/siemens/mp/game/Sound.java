package com.siemens.mp.game;

/**
 * Stand-in for the Siemens phone's sound API, which no registry serves: prints the tone the
 * phone would play.
 */
public class Sound {
  public static void playTone(int freq, int time) {
    System.out.println("Sound: tone " + freq + " Hz for " + time + " ms");
  }
}
