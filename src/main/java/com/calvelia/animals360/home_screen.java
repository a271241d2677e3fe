/*
 * Runs the home menu: it shows an ad banner, counts launches, loads localized texts and the animal
 * records for the chosen language, and opens the photo, quiz, tour and puzzle screens. The
 * language code is read from the "flag" preferences in onCreate and passed to setLanguage.
 * flag_screen can return a new code through onActivityResult, which reloads everything.
 * downloadImages asks for confirmation and then runs rdownload on a worker thread, which copies
 * missing images into private storage. Public statics (loctesti, schede, dialog, dialog_cancel,
 * n_downloaded_images) hold state visible to other classes.
 */
package com.calvelia.animals360;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PListObject;
import com.calvelia.shared360.AnimalsDatabase;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class home_screen extends Activity {
    /**
     * Language code from 1 to 9, using the same order as the image array; 0 comes from preferences
     * when no flag was ever saved.
     */
    static int opt;
    /**
     * Controls which menu images respond: photo needs at least 3, quiz at least 4 and puzzle at
     * least 1; tour is never gated.
     */
    static int n_downloaded_images = 0;
    SharedPreferences settings;
    SharedPreferences app_preferences;
    int counter;
    ImageButton flag_but;
    ImageView img_v1;
    ImageView img_v2;
    ImageView img_v3;
    ImageView img_v4;
    ImageView help;
    ImageView credits;
    Thread soundThread;
    public static boolean dialog_cancel = false;
    public static ProgressDialog dialog;
    DisplayMetrics dm;
    MediaPlayer mp;
    /**
     * Maps each top-level plist key to its text in the current language; setLanguage rebuilds it
     * on every call.
     */
    public static HashMap<String, String> loctesti;
    /**
     * Animal records for the current language, replaced on each setLanguage call; its length also
     * sets n_downloaded_images in onCreate.
     */
    public static AnimalsDatabase.Dati schede[] = null;

    int height;
    int width;
    int total;

    private void setLanguage(int opt) {
        // Any code outside 1..9 picks a language from the device locale instead, e.g. opt 0 on a
        // German device becomes 4, and unknown languages fall back to 2.
        if ((opt < 1) || (opt > 9)) {
            String language = Locale.getDefault().getLanguage();
            if (language.equalsIgnoreCase("it"))
                opt = 1;
            else if (language.equalsIgnoreCase("en"))
                opt = 2;
            else if (language.equalsIgnoreCase("fr"))
                opt = 3;
            else if (language.equalsIgnoreCase("de"))
                opt = 4;
            else if (language.equalsIgnoreCase("es"))
                opt = 5;
            else if (language.equalsIgnoreCase("pt"))
                opt = 6;
            else if (language.equalsIgnoreCase("zh"))
                opt = 7;
            else if (language.equalsIgnoreCase("ja"))
                opt = 8;
            else if (language.equalsIgnoreCase("ru"))
                opt = 9;
            else
                opt = 2;
        }

        // The fallback above guarantees opt is 1..9 here, so image[opt - 1] stays within the nine
        // flags. The parameter shadows the static opt, so a locale-derived value is not stored
        // back.
        flag_but.setBackgroundResource(image[opt - 1]);
        String lingua;
        // Converts the numeric code into the Italian language name used as the inner key in the
        // plist, e.g. 4 gives "tedesco".
        switch (opt) {
            case 1:
                lingua = "italiano";
                break;
            case 2:
                lingua = "inglese";
                break;
            case 3:
                lingua = "francese";
                break;
            case 4:
                lingua = "tedesco";
                break;
            case 5:
                lingua = "spagnolo";
                break;
            case 6:
                lingua = "portoghese";
                break;
            case 7:
                lingua = "cinese";
                break;
            case 8:
                lingua = "giapponese";
                break;
            case 9:
                lingua = "russo";
                break;
            default:
                lingua = "inglese";
                break;

        }
        // A new map is assigned, not cleared, so texts from the previous language never mix with
        // the new ones.
        loctesti = new HashMap<String, String>();
        try {
            PListXMLParser parser = new PListXMLParser();
            PListXMLHandler handler = new PListXMLHandler();
            parser.setHandler(handler);

            parser.parse(getAssets().open("testi_functions_quiz.plist"));
            Dict dict = (Dict) handler.getPlist().getRootElement();
            Map<String, PListObject> masterlist = dict.getConfigMap();
            // Each top-level entry is a dict keyed by language name; only the value for lingua is
            // kept. If an entry lacks that language, the exception stops the loop and loctesti
            // keeps only the keys read so far.
            for (String key : masterlist.keySet()) {
                Map<String, PListObject> childlist = ((Dict) masterlist.get(key)).getConfigMap();
                String value = ((com.longevitysoft.android.xml.plist.domain.String) childlist.get(lingua)).getValue();
                loctesti.put(key, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The record type comes from the "tiposcheda" asset property, defaulting to 1.
        schede = AnimalsDatabase.fetchSchede(this, opt, AnimalsDatabase.getIntProperty("tiposcheda", 1, this.getAssets()));

        System.gc();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.home1);
        System.gc();
        dialog_cancel = false;

        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The stored value is incremented before it is saved, so the first launch writes 1.
        counter = app_preferences.getInt("counter", 0);

        AdView adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        String adunitid = AnimalsDatabase.getStringProperty("adunitid", "", this.getAssets());
        adView.setAdUnitId(adunitid);
        LinearLayout layout = (LinearLayout) findViewById(R.id.adplaceholder);
        layout.addView(adView);
        // Emulators are registered as test devices, so they receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)                // All emulators
                .build();
        adView.loadAd(adRequest);

        flag_but = (ImageButton) findViewById(R.id.flag_but);

        SharedPreferences.Editor editor = app_preferences.edit();
        editor.putInt("counter", ++counter);
        editor.commit();

        System.out.println("count" + counter);

        img_v1 = (ImageView) findViewById(R.id.img_view1);
        img_v2 = (ImageView) findViewById(R.id.img_view2);
        img_v3 = (ImageView) findViewById(R.id.img_view3);
        img_v4 = (ImageView) findViewById(R.id.img_view4);

        img_v1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //photo1
                if (n_downloaded_images >= 3) {
                    // The progress dialog is kept in the static field and left open here; nothing
                    // in this class dismisses it.
                    dialog_cancel = true;
                    dialog = ProgressDialog.show(home_screen.this, "", "Loading. Please wait...", true);
                    dialog.show();
                    Intent i = new Intent(home_screen.this, photo_screen.class);
                    startActivity(i);
                }
            } // end onClick(View arg0)
        });

        img_v2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //quiz
                if (n_downloaded_images >= 4) {
                    dialog_cancel = true;
                    dialog = ProgressDialog.show(home_screen.this, "", "Loading. Please wait...", true);
                    dialog.show();
                    Intent i = new Intent(home_screen.this, quize_screen.class);
                    startActivity(i);
                }
            } // end onClick(View arg0)
        });
        img_v3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //tour
                dialog_cancel = true;
                dialog = ProgressDialog.show(home_screen.this, "", "Loading. Please wait...", true);
                dialog.show();
                Intent i = new Intent(home_screen.this, tour_screen.class);
                startActivity(i);
            } // end onClick(View arg0)
        });
        img_v4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                //puzzle
                if (n_downloaded_images >= 1) {
                    dialog_cancel = true;
                    dialog = ProgressDialog.show(home_screen.this, "", "Loading. Please wait...", true);
                    dialog.show();
                    Intent i = new Intent(home_screen.this, puzzle_screen.class);
                    startActivity(i);
                }
            } // end onClick(View arg0)
        });

        help = (ImageView) findViewById(R.id.help);
        credits = (ImageView) findViewById(R.id.credit);
        Resources res = getResources();
        dm = res.getDisplayMetrics();

        width = dm.widthPixels;
        height = dm.heightPixels;

        settings = getSharedPreferences("flag", Context.MODE_PRIVATE);
        // This read must happen before setLanguage, because the flag button image and the texts
        // depend on it.
        opt = settings.getInt("option", 0);

        setLanguage(opt);

        if (schede.length == 0)
            System.out.print("Errore con il database");


        // The flag screen is started for a result, so the code it picks comes back through
        // onActivityResult.
        flag_but.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                Intent i = new Intent(home_screen.this, flag_screen.class);
                startActivityForResult(i, 0);

            }

        });

        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(home_screen.this, help_screen.class);
                startActivity(i);
            }
        });

        credits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(home_screen.this, credits_screen.class);
                startActivity(i);
            }
        });

        // Sets the gate counter from the loaded records, so the menu gates depend on how many
        // records were fetched rather than on files already downloaded.
        n_downloaded_images = schede.length;
        // The startup sound is created and started off the UI thread.
        soundThread = new Thread(rs);
        soundThread.start();


    } // fine oncreate


    /**
     * Any failure creating or starting the player is swallowed, leaving mp null or unstarted;
     * onDestroy releases it only when it is non-null.
     */
    Runnable rs = new Runnable() {
        public void run() {

            try {

                mp = MediaPlayer.create(home_screen.this, R.raw.lion);
                mp.start();
            } catch (Exception e) {

            }
        }

    };
    /**
     * Runs on the worker thread started from downloadImages. downloaddialog is created lazily by
     * the first missing file and dismissed at the end.
     */
    Runnable rdownload = new Runnable() {
        private ProgressDialog downloaddialog = null;

        // Skips a file that already exists in private storage, so running this again fetches only
        // what is missing or what failed before.
        private void downloadfile(String source, String dest) {
            // controlla se esiste il file 'dest'

            byte[] buffer = new byte[5000];
            boolean esiste;
            // The existence check succeeds only when openFileInput can open the file; any
            // exception counts as missing.
            try {
                InputStream test = openFileInput(dest);
                test.close();
                esiste = true;
            } catch (Exception e) {
                System.out.println(e.getMessage());
                esiste = false;
            }
            if (esiste) return;

            // Dialog calls are posted to the UI thread. Only the first missing file creates the
            // dialog, and every later file just updates the message.
            runOnUiThread(new Runnable() {

                public void run() {

                    if (downloaddialog == null) {
                        downloaddialog = ProgressDialog.show(home_screen.this, "",
                                "Downloading files. Please wait...", true);
                        downloaddialog.setMax(schede.length);
                        downloaddialog.show();
                    }
                    downloaddialog.setMessage("download " + dest);
                }
            });
            try {
                // Spaces in the path become %20, e.g. "Foto x Photo" becomes "Foto%20x%20Photo",
                // which openStream needs for a valid request.
                source = source.replace(" ", "%20");
                InputStream is = new URL(source).openStream();
                FileOutputStream output = openFileOutput(dest, MODE_PRIVATE);

                // Copies in chunks of up to 5000 bytes until read returns 0 or -1 at the end of
                // the stream.
                int count = is.read(buffer, 0, buffer.length);
                while (count > 0) {
                    output.write(buffer, 0, count);
                    count = is.read(buffer, 0, buffer.length);
                }
                is.close();
                output.close();
                System.out.println("Scaricato file " + source);
            } catch (Exception e) {

                // On any failure the partial file is deleted, so the existence check will not
                // treat it as complete on the next run.
                home_screen.this.deleteFile(dest);
            }
        }

        public void run() {


            String downloadserver = AnimalsDatabase.getStringProperty("downloadserver", "", home_screen.this.getAssets());
            WindowManager mWinMgr = (WindowManager) home_screen.this.getSystemService(Context.WINDOW_SERVICE);
            int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
            mWinMgr.getDefaultDisplay().getHeight();

            String downloadserver_s;
            // Screens wider than 320 pixels use the full-resolution folders, and narrower ones add
            // the "- LowRes" suffix to each folder name.
            if (displayWidth > 320)
                downloadserver_s = ""; //display alta risoluzione
            else
                downloadserver_s = "- LowRes";

            for (int k = 0; k < schede.length; k++) {
                // download images that not already exist
                for (int k1 = 1; k1 <= schede[k].nFotoXPhoto(); k1++) {
                    // Local names lowercase the key and turn '-' into '_', but the URL keeps the
                    // hyphen. For example, key "Red-Fox" with k1 = 2 saves "photo_red_fox_2.jpg"
                    // from ".../Foto x Photo/red-fox_2.jpg".
                    String filename = "photo_" + schede[k].key.toLowerCase().replace('-', '_') + "_" +
                            k1 + ".jpg";
                    String url = downloadserver + "Foto x Photo" + downloadserver_s + "/" +
                            schede[k].key.toLowerCase() + "_" + k1 + ".jpg";
                    downloadfile(url, filename);
                }
                // Puzzle images follow the same naming pattern under the "Foto x Puzzle" folder,
                // numbered from 1 up to the record's puzzle count.
                for (int k1 = 1; k1 <= schede[k].nFotoXPuzzle(); k1++) {
                    String filename = "puzzle_" + schede[k].key.toLowerCase().replace('-', '_') + "_" +
                            k1 + ".jpg";
                    String url = downloadserver + "Foto x Puzzle" + downloadserver_s + "/" +
                            schede[k].key.toLowerCase() + "_" + k1 + ".jpg";
                    downloadfile(url, filename);
                }
                // Quiz images follow the same naming pattern under the "Foto x Quiz" folder.
                for (int k1 = 1; k1 <= schede[k].nFotoXQuiz(); k1++) {
                    String filename = "quiz_" + schede[k].key.toLowerCase().replace('-', '_') + "_" +
                            k1 + ".jpg";
                    String url = downloadserver + "Foto x Quiz" + downloadserver_s + "/" +
                            schede[k].key.toLowerCase() + "_" + k1 + ".jpg";
                    downloadfile(url, filename);
                }
                // After each record's files, the gate counter is raised to cover that record. It
                // is only ever raised, never lowered.
                if (n_downloaded_images < k + 1)
                    n_downloaded_images = k + 1;
            }
            // If every file already existed, no dialog was ever created, which is why the null
            // check is needed before dismissing.
            runOnUiThread(new Runnable() {

                public void run() {

                    if (downloaddialog != null) {
                        downloaddialog.dismiss();
                        downloaddialog = null;
                    }
                }
            });


        }
    };

    /**
     * The View parameter is unused; this signature is the one Android requires for a layout
     * onClick handler.
     */
    public void downloadImages(View v) {


        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage("Do you want to download hi res image now ? (about 50mb, this may take a long time)");
        adb.setTitle("Confirm download");
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        // Each OK press starts its own download thread, while Cancel only closes the dialog.
        adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Thread thdownload = new Thread(rdownload);
                thdownload.start();
            }
        });
        adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        adb.show();
    }

    /**
     * requestCode is ignored. Only codes 1 to 9 change the language, so RESULT_CANCELED (0) or
     * RESULT_OK (-1) leave it as it is. The new code updates the static opt but is not written to
     * the "flag" preferences here.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if ((resultCode >= 1) && (resultCode <= 9)) { // else non cambio il valore
            opt = resultCode;
            setLanguage(opt);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        System.out.println("home screen onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("home screen Resume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("home screen destroy");
        // The player may still be null if the sound thread failed or has not run yet.
        if (mp != null) mp.release();
    }

    /**
     * Performs a plain GET and returns the response body stream whatever the status code is; the
     * caller owns the stream and must close it.
     */
    public InputStream getUrlData(String url) throws URISyntaxException, ClientProtocolException, IOException {

        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet method = new HttpGet(new URI(url));
        HttpResponse res = client.execute(method);
        return res.getEntity().getContent();
    }

    /**
     * Flag drawables ordered by language code, so code n uses index n - 1, e.g. code 9 gives
     * small_rus.
     */
    int[] image = new int[]{R.drawable.small_ita, R.drawable.small_ing, R.drawable.small_fra, R.drawable.small_ted, R.drawable.small_spa,
            R.drawable.small_por, R.drawable.small_cin, R.drawable.small_jap, R.drawable.small_rus};
}
