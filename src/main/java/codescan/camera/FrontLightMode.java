package codescan.camera;

import android.content.SharedPreferences;

/** Enumerates settings of the preference controlling the front light. */
public enum FrontLightMode {

  ON,
  AUTO,
  OFF;

  /**
   * A null string maps to OFF. Any other string must exactly match a constant name, or valueOf
   * throws.
   */
  private static FrontLightMode parse(String modeString) {
    return modeString == null ? OFF : valueOf(modeString);
  }

  public static FrontLightMode readPref(SharedPreferences sharedPrefs) {
    return parse(sharedPrefs.getString("preferences_front_light_mode", OFF.toString()));
  }

}
