/*
 * Shows the reflection for today, yesterday or tomorrow, downloaded from a feed server with its
 * title, author and source. The user can also share it, switch text colours for night mode and go
 * up to GospelActivity. CreateContent is the single entry point: it turns the chosen day into a
 * digits-only date and builds one feed URL per field. When a network is connected, it starts three
 * background downloads through Settitle, SetAuthor and SetGospel. Each download fills its own text
 * view on the main thread when it finishes, so the fields can appear in any order.
 */
package com.galvotix.palabradiaria.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.galvotix.palabradiaria.R;
import com.galvotix.palabradiaria.utils.BibleUtils;
import com.galvotix.palabradiaria.utils.saintUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;

public class ReflectionActivity extends AppCompatActivity {



    // Web service request
    private saintUtils webViewClient;
    /**
     * Points to whichever download was started last. CreateContent starts the title, author and
     * text tasks in that order, so after it returns this field holds the text task.
     */
    AsyncTask<Void, Void, Void> mTask;
    String jsonString;
    String jsonString2;
    String Gospeltext;
    // UI
    private TextView txtgospel;
    private TextView txtgospeltitle;
    private TextView txtreflection;
    private TextView txttitlereflection;
    private TextView txtfuente;
    private String reflectiontitle;
    private String reflextionauthor;
    private String reflexiondate;
    private AdView mAdView;

    /**
     * Passed to CreateContent. The menu handler keeps at most one of the two flags true, and both
     * false means today.
     */
    private boolean yesterday = false;
    private boolean tomorrow = false;
    /**
     * Flipped by the night mode menu item and passed to switchTheme.
     */
    private boolean nightmode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reflection);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);

        // Both flags start false, so the screen opens on today's reflection.
        CreateContent(yesterday, tomorrow);

        // AdView
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * Item ids reuse the string resource ids, which is how onOptionsItemSelected recognises them.
     * Night mode gets order 1 and the day items order 0, so the day items sort before it. The
     * share action comes from the inflated menu resource.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {



        menu.add(Menu.NONE,R.string.nightmode, 1, R.string.nightmode);
        menu.add(Menu.NONE,R.string.reflection_yesterday, 0, R.string.reflection_yesterday);
        menu.add(Menu.NONE,R.string.reflection_today, 0, R.string.reflection_today);
        menu.add(Menu.NONE,R.string.reflection_tomorrow, 0, R.string.reflection_tomorrow);

        getMenuInflater().inflate(R.menu.menu_randomverse, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Share and the added items are handled here, and up is handled in the else branch. Every
        // path returns true.
        if (id != android.R.id.home) {
            if (id != R.id.action_share) {
                if (id == R.string.nightmode) {

                    // Toggles the flag, so each tap swaps between the two colour sets.
                    nightmode = nightmode? false:true;
                    return switchTheme(nightmode);

                }
                // Each day item resets both flags before setting its own, so only one is ever
                // true. It then reloads every field for that day.
                switch (id) {

                    case R.string.reflection_today: {
                        tomorrow = false;
                        yesterday = false;
                        CreateContent(yesterday, tomorrow);
                      break;
                    }case R.string.reflection_tomorrow: {
                        tomorrow = true;
                        yesterday = false;
                        CreateContent(yesterday, tomorrow);
                        break;
                    }case R.string.reflection_yesterday:{
                        yesterday = true;
                        tomorrow = false;
                        CreateContent(yesterday, tomorrow);
                        break;
                    }

                }

                  return true;
            } else {
                // txtgospeltitle is only looked up in Settitle or switchTheme. Before either has
                // run, for instance when the screen opened offline, it is null, and the toast is
                // shown instead of a share sheet.
                if((txtgospel!=null)&&(txtgospeltitle!=null))
                ShareContent(txtgospeltitle.getText().toString(), txtgospel.getText().toString());
                else {
                    Toast.makeText(this, "No tiene datos para compartir.", Toast.LENGTH_SHORT).show();

                }
                return true;
            }

        }

        else
           {
            Context context = getApplicationContext();
            Intent intent = new Intent(context, GospelActivity.class);

            // CLEAR_TOP returns to an existing GospelActivity in the back stack rather than adding
            // another on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            return true;

        }
    }
    /**
     * All four URLs start with fixed defaults. The first branch rebuilds them all from the
     * digits-only date. The other branch resets only the text and source URLs, so the title and
     * author keep their defaults. The header shows the date before its separators are stripped.
     */
    public void CreateContent(boolean yesterday, boolean tomorrow) {


        String urlreflectiontitle = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment_t&lang=SP";
        String urlreflectionauthor = "https://feed.evangelizo.org/v2/reader.php?date=20190820&type=comment_a&lang=SP";
        String urlreflection = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment&lang=SP";
        String urlreflectionsource="https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment_s&lang=SP";
        String dateconv = BibleUtils.DateConverter(yesterday, tomorrow);
        // For a date shaped like yyyy-MM-dd this gives yyyyMMdd, the form put into the date query
        // parameter.
        String dateconvnum = RemoveCharFromDate(dateconv);
        if (dateconv != ""){

            txttitlereflection = (TextView) findViewById(R.id.gospeltitle22);
            txttitlereflection.setText("Reflexión del día:\t" + dateconv);
            reflexiondate = "Reflexión del día:\t" + dateconv;


            urlreflection = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment&lang=SP", dateconvnum);
            urlreflectiontitle = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment_t&lang=SP", dateconvnum);
            urlreflectionauthor = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment_a&lang=SP", dateconvnum);
            urlreflectionsource = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=comment_s&lang=SP", dateconvnum);
        }

        else{
            urlreflection = "https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment&lang=SP";
            urlreflectionsource="https://feed.evangelizo.org/v2/reader.php?date=20190826&type=comment_s&lang=SP";

        }

        // Offline, no download starts and the text view shows a message asking the user to turn on
        // data. The title and author views keep whatever they showed before.
        if (isNetworkAvailable()==true) {
            Settitle(urlreflectiontitle);
            SetAuthor(urlreflectionauthor,urlreflectionsource);
            SetGospel(urlreflection);

        } else {
            txtgospel = (TextView) findViewById(R.id.textView6);
            txtgospel.setText( "No tiene conexión a Internet. Debe activar los datos para poder leer la reflexión de hoy.");
        }

    }

    /**
     * Looks up all four text views again so it works even before any download has assigned them,
     * then applies the colour set for the given mode to each. Returning true lets the menu handler
     * pass the item on as handled.
     */
    private boolean switchTheme(boolean nightmode) {

        txttitlereflection = (TextView) findViewById(R.id.gospeltitle22);
        txtgospeltitle = (TextView) findViewById(R.id.gospeltitle2);
        txtreflection = (TextView) findViewById(R.id.gospeltitle3);
        txtgospel = (TextView) findViewById(R.id.textView6);
        BibleUtils.SetColors(txttitlereflection,nightmode);
        BibleUtils.SetColors(txtgospeltitle,nightmode);
        BibleUtils.SetColors(txtreflection,nightmode);
        BibleUtils.SetColors(txtgospel,nightmode);

        return true;
    }

    /**
     * Does the same as the today menu item: clears both flags and reloads.
     */
    private void TodaysGospel() {
        tomorrow = false;
        yesterday= false;
        CreateContent(yesterday, tomorrow);
    }

    /**
     * Deletes the character at index 4, then the one at index 6 of the shortened string. On
     * yyyy-MM-dd the first delete removes the first dash, giving yyyyMM-dd, and index 6 is then
     * the second dash, giving yyyyMMdd. Any input shorter than 8 characters makes deleteCharAt
     * throw; the exception is swallowed and an empty string is returned.
     */
    private String RemoveCharFromDate(String dateconv) {


        String vdate = "";
        try {
            StringBuilder sb = new StringBuilder(dateconv);
            sb.deleteCharAt(4);
            sb.deleteCharAt(6);
            vdate = sb.toString();

        } catch (Exception ignored) {

        }
        return vdate;

    }

    /**
     * False when there is no active network or it is not connected; it reflects the state only at
     * the moment of the call.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * Clears reflectiontitle at once, then downloads the title in the background. On success the
     * HTML reply is parsed with Html.fromHtml, shown with its formatting, and stored as plain text
     * in reflectiontitle.
     */
    public void Settitle(final String urlreflectiontitle) {
        txtgospeltitle = (TextView)findViewById(R.id.gospeltitle2);
        reflectiontitle = "";
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply; the screen's other downloads keep theirs.
            private String jsonString;

            @Override
            protected Void doInBackground(Void... params) {



                try {
                    // An IOException is printed and leaves jsonString null, which onPostExecute
                    // treats as a failed download.
                    jsonString = BibleUtils.getJsonFromServer(urlreflectiontitle);
                } catch (IOException e) {
                    e.printStackTrace();
                }



                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A failed download leaves the title empty.
                if (jsonString == null) {
                    txtgospeltitle.setText("");
                    return;
                }
                Spanned sp = Html.fromHtml(jsonString);
                txtgospeltitle.setText(sp);
                reflectiontitle = sp.toString();
            }
        };

        mTask.execute();




    }
    /**
     * Follows the same flow as Settitle for the main text, except the view gets the parsed reply
     * as plain text, so HTML styling is dropped.
     */
    public void SetGospel(final String urlreflection) {
        txtgospel = (TextView) findViewById(R.id.textView6);
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply; the screen's other downloads keep theirs.
            private String jsonString;

            @Override
            protected Void doInBackground(Void... params) {



                try {
                    jsonString = BibleUtils.getJsonFromServer(urlreflection);
                } catch (IOException e) {
                    e.printStackTrace();
                }



                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A failed download leaves the text empty.
                if (jsonString == null) {
                    txtgospel.setText("");
                    return;
                }
                Spanned sp = Html.fromHtml(jsonString);
                txtgospel.setText(sp.toString());

            }
        };

        mTask.execute();

    }
    /**
     * Fetches author and source one after the other inside a single task, so an exception on the
     * author request also skips the source request.
     */
    public void SetAuthor(final String urlreflectionauthor, final String urlreflectionsource) {
        txtreflection =(TextView) findViewById(R.id.gospeltitle3);
        reflextionauthor="";
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own replies; the screen's other downloads keep theirs.
            private String jsonString;
            private String jsonString2;

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    jsonString = BibleUtils.getJsonFromServer(urlreflectionauthor);
                    /*
                    do an HTTP request may throw an exception (either malformed
                    URL or IO error), IOExcpetion is the superclass that covers
                    all of them*/
                    jsonString2 = BibleUtils.getJsonFromServer(urlreflectionsource);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void args) {
                super.onPostExecute(args);

                // The two replies are joined as "first.<tab>second", both for the view and for
                // reflextionauthor. A failed download of either leaves the view empty.
                if (jsonString == null || jsonString2 == null) {
                    txtreflection.setText("");
                    return;
                }
                Spanned sp1 = Html.fromHtml(jsonString);
                Spanned sp2 = Html.fromHtml(jsonString2);
                    txtreflection.setText((sp1 +".\t"+sp2));
                reflextionauthor = (sp1+".\t"+sp2);

            }
        };

        mTask.execute();

    }

    /**
     * Sends the title as the subject, and the title, a newline and the body as the text. The
     * chooser appears only when some installed app accepts a plain-text ACTION_SEND; otherwise
     * nothing happens.
     */
    private void ShareContent(String string, String s) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, string);
        shareIntent.putExtra(Intent.EXTRA_TEXT, string + '\n'+ s);
        if (shareIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
        }
    }
}
