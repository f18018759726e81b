/*
 * Shows the player's elapsed play time and building progress, lets the player edit a name of at
 * most ten characters, and embeds a web view that loads a remote score table. onCreate reads or
 * creates a stored random game identifier and the saved name, builds the web view and wires the
 * menu icons to the main activity. While the screen is resumed, a timer advances the shared game
 * and calls refreshView, which saves an edited name and, only when the progress percentage
 * changes, calls loadWebView to send score, hashes and identifiers as URL query parameters.
 */
package d.android.settlers1.gui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import d.android.base.DActivity;
import d.android.base.DSettings;
import d.android.base.DTimer;
import d.android.base.DTranslate;
import d.android.base.DWebView;
import d.android.settlers1.R;
import d.android.settlers1.controllers.Num;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;
import java.util.TimerTask;

public class ScoreActivity extends DActivity {
  private DTimer timer;
  private DWebView webView;
  
  /**
   * Progress percentages from the current and the previous refreshView call; only a difference
   * between them triggers a reload of the score page.
   */
  public int gameProgress = 0;
  public int oldGameProgress = 0;
  public double gameDeltaTime = 0;
  public String gameName = "";
  public String oldGameName = "";
  /**
   * Held as the decimal string of a positive int, with "0" marking that none has been created yet.
   */
  public String gameIdetifier = "0";

  /** Called when the activity is first created. */
  @Override
  public void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.score);

    // GameIdentifier einlesen oder erzeugen und wenn noetig speichern
    try {
      gameIdetifier = DSettings.readString("gameIdentifier", "0");
      if (gameIdetifier.equals("0")) {
        // neu schreiben
        Random r = new Random();
        int rand = 0;
        // nextInt can return zero or negative values, so it is redrawn until positive, which keeps
        // the stored string distinct from the "0" marker and free of a minus sign.
        while (rand <= 0)
          rand = r.nextInt();
        gameIdetifier = Integer.toString(rand);
        DSettings.writeString("gameIdentifier", gameIdetifier);
      }
    } catch (Exception e) {
    }

    // gameName einlesen oder neu anlegen
    gameName = DSettings.readString("gameName", DTranslate.getStr(R.string.dummy));
    // An empty stored name is replaced as well, so the name field never starts out blank.
    if (gameName.equals("")) gameName = DTranslate.getStr(R.string.dummy);
    
    // webView instanzieren und anzeigen
    LinearLayout llScores = (LinearLayout) findViewById(R.id.llScores);
    webView = new DWebView(this);
    // bei einem Ladefehler die Fehlerseite anzeigen
    webView.setWebViewClient(new WebViewClient() {
      // On a load failure the page content is replaced with the bundled error text.
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
          ((DWebView)view).setText(DTranslate.getRawTextUTF8(R.raw.error));
      }
    });
    webView.setBackgroundColor(Color.BLACK);
    llScores.addView(webView);
    
    // gameName setzen in TextView
    EditText editTextName = findEditTextById(R.id.editTextName);
    editTextName.setText(gameName);

    // maximale Laenge des Namens begrenzen (nur Loeschen ist dann noch erlaubt)
    editTextName.setOnKeyListener(new View.OnKeyListener() {
      public boolean onKey(View v, int keyCode, KeyEvent event) { 
        EditText NameView = (EditText) findViewById(R.id.editTextName);
        String Name = NameView.getText().toString();
        // Once the field holds ten or more characters, every key except delete is consumed by
        // returning true, so only deleting remains possible; below ten, all keys pass on to the
        // field.
        if (Name.length() >= 10) {
          switch (keyCode) {
            case KeyEvent.KEYCODE_DEL:
              return false;
          }
          return true;
        }
        else {
          return false;
        }
      } 
    });
    
    // Menue buttons setzen
    final ImageView v = (ImageView) findViewById(R.id.img_menu_help);
    v.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettlersApplication.game.vibrate();
        SettlersApplication.mainActivity.internalOnOptionsItemSelected(R.id.MenueHelp);
      }
    });
    
    final ImageView v1 = (ImageView) findViewById(R.id.img_menu_reset);
    v1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettlersApplication.game.vibrate();
        // Unlike the other menu icons, the reset action is called with an extra true argument.
        SettlersApplication.mainActivity.internalOnOptionsItemSelected(R.id.MenueReset, true);
      }
    });

    final ImageView v2 = (ImageView) findViewById(R.id.img_menu_rate);
    v2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettlersApplication.game.vibrate();
        SettlersApplication.mainActivity.internalOnOptionsItemSelected(R.id.MenueRate);
      }
    });

    final ImageView v3 = (ImageView) findViewById(R.id.img_menu_info);
    v3.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        SettlersApplication.game.vibrate();
        SettlersApplication.mainActivity.internalOnOptionsItemSelected(R.id.MenueAbout);
      }
    });
  }

  @Override
  public void OnPause() {
    // Pairs with startTimer in OnResume, so each resume works with a freshly created timer.
    stopTimer();
  }

  @Override
  public void OnResume(boolean isRestarted) {
    startTimer();
    refreshView();
  }
  
  @Override
  public void OnNewIntent(Intent intent) {
  }

  /**
   * Scrambles the value with fixed long arithmetic, where overflow wraps silently; loadWebView
   * compares its result for the saved game time with the saved hash.
   */
  public static long longHash(long val) {
    return (((((val + 275) * -3 + 488) * 12 - 3111) * -17 + 4) * 999999999 + 923434786) * -45;
  }
  public static long longHash2(long val) {
    // Over the decimal digits it sums (digit + previous digit) times a per-position salt, starting
    // with 7 as the previous digit; a second pass starts with 17, raises each salt by the first
    // sum mod 100 and adds onto the same int total. For val 12: pass one gives (1+7)*1000 +
    // (2+1)*1001 = 11003 and newSalt 3; pass two adds (1+17)*1003 + (2+1)*1004 = 21066, returning
    // 32069.
    String strVal = Long.toString(val);
    int res = 0;
    int prev = 7;
    int[] salt = new int[] {1000, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015, 1016, 1017, 1018, 1019, 1020, 1021};
    int i = 0;
    for (i = 0; i < strVal.length(); i++) {
      int tmp = Character.getNumericValue(strVal.charAt(i));
      int next = (tmp + prev) * salt[i];
      prev = tmp;
      res += next;
    }
    // aus der ersten Summe einen zusaetzlichen Salt bilden
    int newSalt = res % 100;
    prev = 17;
    for (i = 0; i < strVal.length(); i++) {
      int tmp = Character.getNumericValue(strVal.charAt(i));
      int next = (tmp + prev) * (salt[i] + newSalt);
      prev = tmp;
      res += next;
    }
    return res;
  }

  /**
   * loadWebView
   * 
   * Score bestimmen und nach Eingabe des Namens Schicken
   *
   */
  public void loadWebView() {
    // im Spiel abgespeicherten Score und Namen lesen
    int gameScoreProgress = DSettings.readInt("gameScoreProgress");
    long realGameScoreTime = DSettings.readLong("gameScoreTime");
    long scoreHash = DSettings.readLong("gameScoreHash", 0);

    // Hash pruefen und die Zeit auf 100 Tage setzen, wenn der Hash falsch ist
    if (longHash(realGameScoreTime) != scoreHash) {
      // On a mismatch the time becomes 100 days in milliseconds, 24*60*60*1000*100 =
      // 8,640,000,000, whatever was stored.
      realGameScoreTime = 24L * 60 * 60 * 1000 * 100;
    }

    // einen "Bonus" fuer nicht komplette Level vergeben
    long gameScoreTime = realGameScoreTime + (100 - gameScoreProgress) * 1000 * 60 * 60 * 24L;

    String gameScoreName = DSettings.readString("gameScoreName");
    if (gameScoreName.equals("")) gameScoreName = DTranslate.getStr(R.string.dummy);
    
    // GameIdentifier einlesen
    String gameIdetifier = "0";
    
    // gameIdentifier einlesen oder erzeugen und wenn noetig speichern
    try {
      gameIdetifier = DSettings.readString("gameIdentifier", "0");
      // Same identifier logic as in onCreate, but the result lands in a local that shadows the
      // field.
      if (gameIdetifier.equals("0")) {
        // neu schreiben
        Random r = new Random();
        int rand = 0;
        while (rand <= 0)
          rand = r.nextInt();
        gameIdetifier = Integer.toString(rand);
        DSettings.writeString("gameIdentifier", gameIdetifier);
      }
    } catch (Exception e) {
    }

    long l = 0;
    try {
      // If parsing fails, l stays 0 and the hash below is built without the identifier.
      l = Long.parseLong(gameIdetifier);
    } catch (Exception e) {
    }

    String lang = "unknown";
    try {
      // The three-letter lookups can throw a runtime exception when no such code exists, in which
      // case "unknown" is sent.
      lang = Locale.getDefault().getISO3Language() + "-" + Locale.getDefault().getISO3Country();
    } catch (RuntimeException e) {
    }

    // Adds identifier, the padded score time, progress times 13 and longHash2 of the padded time;
    // at 40% progress the padding is 60 days, 5,184,000,000 ms, on top of the real time.
    long hash = l + gameScoreTime + gameScoreProgress * 13 + longHash2(gameScoreTime);
    // score carries the padded time while time carries the unpadded one; name and language are
    // URL-encoded, the numeric values are plain digits.
    String url = DTranslate.getStr(R.string.url) + "?game=TOE1.5&name=" + URLEncoder.encode(gameScoreName) + "&score=" + Long.toString(gameScoreTime) + "&hash=" + Long.toString(hash) + "&time="
        + Long.toString(realGameScoreTime) + "&progress=" + Integer.toString(gameScoreProgress) + "&reverse=1&limit=10&table=1&html=1&game_key=" + gameIdetifier + "&app_key="
        + Long.toString(SettlersApplication.getUniqueId()) + "&lang=" + URLEncoder.encode(lang) + "&html=1";

    // url loadWebView
    webView.loadUrl(url);
  }

  /**
   * startTimer
   * 
   * Timer schaltet refreshView in bestimmten Zeitabstaenden
   */
  private void startTimer() {
    // A new timer is created on each call; both timing arguments are refreshIntervalSeconds *
    // 1000.
    timer = new DTimer(this);
    timer.start(new TimerTask() {
      @Override
      public void run() {
        // The game is advanced before redrawing, so the view reads the updated time and building
        // counts.
        SettlersApplication.game.calculate();
        refreshView();
      }
    }, SettlersApplication.game.refreshIntervalSeconds * 1000, SettlersApplication.game.refreshIntervalSeconds * 1000);
  }

  /**
   * Timer stoppen
   */
  private void stopTimer() {
    timer.stop();
  }

  /**
   * Spielerverlauf anzeigen
   */
  
  public synchronized void refreshView() {
    // Runs from OnResume and from every timer tick; synchronized keeps the old and new progress
    // and name pairs consistent between those calls.
    long timeDelta;
    String timeDeltaStr;
       
    // Spielzeit kopieren
    // Bei komplettem Spielfortschritt timeDelta auf den gespeicherten
    // Spielrekord setzen
    if (DSettings.readInt("gameScoreProgress") == 100) 
      timeDelta = DSettings.readLong("gameScoreTime");
    else
      timeDelta = SettlersApplication.game.gameTime - SettlersApplication.game.getGameStartTime();
    timeDeltaStr = Num.timeToStr(timeDelta);
    findTextViewById(R.id.tvScoreDescr).setText(DTranslate.getStr(R.string.score_descr));
    findTextViewById(R.id.tvScoreDescr).setVisibility(View.GONE);
    findTextViewById(R.id.tvScore1).setText(DTranslate.getStr(R.string.score_spieldauer) + " " + timeDeltaStr);
    findTextViewById(R.id.tvScore2).setVisibility(View.GONE);
    findTextViewById(R.id.tvScore3).setVisibility(View.GONE);
    findTextViewById(R.id.tvScore4).setVisibility(View.GONE);

    // Spielfortschritt anzeigen
    int releasedBuildings = SettlersApplication.game.bc.countReleasedBuildings();
    int allBuildings = SettlersApplication.game.bc.countAllBuildings();
    oldGameProgress = gameProgress;
    // Integer division floors the percentage, e.g. 7 of 9 buildings gives 700/9 = 77;
    // countAllBuildings must be nonzero here.
    gameProgress = (100 * releasedBuildings) / allBuildings;
    findTextViewById(R.id.tvScore5).setText(DTranslate.getStr(R.string.score_spielfortschritt) + " " + gameProgress + "%");

    // Spielname aus dem EditText-Feld einlesen
    // und, wenn er sich geaendert hat, abspeichern
    oldGameName = gameName;
    gameName = findEditTextById(R.id.editTextName).getText().toString();
    if (!gameName.equals(oldGameName)) { 
      DSettings.writeString("gameName", gameName);
    }
    
    // WebView neu laden, wenn sich der gameProgress geaendert hat
    if (gameProgress != oldGameProgress) {
      // Both fields start at 0, so the first refresh with any progress above 0% loads the page,
      // while at 0% nothing loads until progress changes.
      gameDeltaTime = timeDelta;
      
      // nur, wenn noch kein Score-Name gespeichert ist, den Spielnamen abspeichern
      if (DSettings.readString("gameScoreName").equals("")) DSettings.writeString("gameScoreName", gameName);
      // loadWebView reads its score values from settings, not from timeDelta.
      loadWebView();
    }
  }

}
