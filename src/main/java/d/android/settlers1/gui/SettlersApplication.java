/*
 * Holds process-wide static state: the main tab activity, the current game, an object named
 * gameSerializer and a lazily created, persisted random id that the score screen sends with its
 * requests.
 */
package d.android.settlers1.gui;

import d.android.base.DApplication;
import d.android.base.DSettings;
import d.android.settlers1.controllers.Game;

public class SettlersApplication extends DApplication {
  
  public static MainTabActivity mainActivity;
  public static volatile Game game;
  public static Object gameSerializer = new Integer(13);
  private static long uniqueId = 0; 

  // Globales Objekt aktualisieren
  public static synchronized void setGame (Game aGame) { game = aGame; }
  public static synchronized long getUniqueId() {
    if (uniqueId == 0) {
      try {
        uniqueId = DSettings.readLong("uniqueId", 0);
      } catch (Exception ex) {
      }
      if (uniqueId == 0) {
        // Math.random() * Long.MAX_VALUE gives a value in [0, Long.MAX_VALUE); if the write below
        // fails, the id is reset to 0 so the next call tries again.
        uniqueId = new Double(Math.random() * Long.MAX_VALUE).longValue();
      }
      try {
        DSettings.writeLong("uniqueId", uniqueId);
      } catch (Exception ex) {
        uniqueId = 0;
      }
    }
    return uniqueId;
  }
}
