/*
 * Shows one day's gospel reading and its title, each downloaded as HTML from an evangelizo feed
 * URL built from a date. The menu switches between yesterday, today and tomorrow, toggles night
 * colours, shares the text, or goes up to GospelActivity. CreateContent turns the
 * yesterday/tomorrow flags into a date and writes the header. When a network is present it starts
 * two AsyncTasks, Settitle then SetGospel, and each one fills its own TextView on the UI thread.
 * headertext and the view fields are shared with switchTheme, which recolours the views later.
 */
package com.galvotix.palabradiaria.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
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

public class FeastOfDay extends AppCompatActivity {
    /**
     * Header view (gospeltitle2) holding "Evangelio del día:" plus the converted date; both
     * CreateContent and switchTheme rewrite it.
     */
    private TextView txtShowTextResult;
    private TextView txtgospel;
    /**
     * Holds only the most recently started download: SetGospel's task replaces Settitle's here
     * right after it starts, and nothing cancels either.
     */
    AsyncTask<Void, Void, Void> mTask;
    /**
     * Bound only in Settitle, which runs only when a network was found, so it stays null until
     * then; the share item relies on that.
     */
    private TextView txtgospeltitle;
    private saintUtils webViewClient;
    String jsonString;
    /**
     * Day selector passed to BibleUtils.DateConverter; the menu handlers keep at most one of the
     * pair true, and both false means today.
     */
    private boolean yesterday= false;
    private boolean tomorrow = false;
    private AdView mAdView;
    /**
     * Last header text, kept so switchTheme can put it back after recolouring.
     */
    private String headertext;
    /**
     * Current colour choice, flipped by the night mode item and passed to BibleUtils.SetColors.
     */
    private boolean nightmode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feast_of_day);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Both day flags start false, so the first load is today's content.
        CreateContent(yesterday,tomorrow);
        //ADS
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // String resource ids double as item ids so onOptionsItemSelected can switch on them;
        // order 1 places night mode after the three day items at order 0.
        menu.add(Menu.NONE, R.string.nightmode, 1, R.string.nightmode);
        menu.add(Menu.NONE, R.string.gospel_yesterday, 0, R.string.gospel_yesterday);
        menu.add(Menu.NONE, R.string.gospel_today, 0, R.string.gospel_today);
        menu.add(Menu.NONE, R.string.gospel_tomorrow, 0, R.string.gospel_tomorrow);
        // R.id.action_share is not added above, so the share item handled below must come from
        // this inflated menu.
        getMenuInflater().inflate(R.menu.menu_randomverse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                // txtgospel is bound on every CreateContent, so this check mostly turns on
                // txtgospeltitle, which stays null if no network was ever found; in that case a
                // toast is shown instead of sharing.
                if (txtgospel != null && txtgospeltitle != null) {
                    ShareContent(txtgospeltitle.getText().toString(), txtgospel.getText().toString());
                } else {
                    Toast.makeText(this, "No tiene conexión a Internet para compartir información", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.string.gospel_yesterday:
                // Each day item sets both flags, keeping them exclusive, then reloads the header
                // and both texts for that day.
                yesterday = true;
                tomorrow = false;
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.gospel_today:
                tomorrow = false;
                yesterday = false;
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.gospel_tomorrow:
                tomorrow = true;
                yesterday = false;
                CreateContent(yesterday, tomorrow);
                break;
            case R.string.nightmode:
                nightmode = !nightmode;
                // Returns switchTheme's result, which is always true.
                return switchTheme(nightmode);
            case android.R.id.home:
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing GospelActivity in the back stack to
                // the front and closes the activities above it, this one included, instead of
                // stacking a new copy.
                Intent upIntent = new Intent(getApplicationContext(), GospelActivity.class);
                upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                break;
        }
        // Every item, known or not, is reported as handled.
        return true;
    }


    public void CreateContent(boolean yesterday , boolean tomorrow) {
        // Fixed-date URLs kept as fallbacks; the content=GSP feed gives the reading text with
        // type=reading and its title with type=reading_lt.
        String urlgospel = "https://feed.evangelizo.org/v2/reader.php?date=20190731&type=reading&lang=SP&content=GSP";
        String urlgospeltitle = "https://feed.evangelizo.org/v2/reader.php?date=20190731&type=reading_lt&lang=SP&content=GSP";
        String DateConverted = BibleUtils.DateConverter(yesterday,tomorrow);
        // Strips separators so the date fits the date= query value; see RemoveCharFromDate for a
        // worked example.
        String Date = RemoveCharFromDate(DateConverted);
        // Only with a converted date are both URLs rebuilt around the stripped date.
        if (DateConverted!="") {
            urlgospel= String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=reading&lang=SP&content=GSP", Date);
            urlgospeltitle = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=reading_lt&lang=SP&content=GSP", Date);
        }
        txtShowTextResult = (TextView) findViewById(R.id.gospeltitle2);
        // The header shows the date as DateConverter gave it, before stripping, and is set before
        // any download starts.
        txtShowTextResult.setText("Evangelio del día:\t" +DateConverted);
        headertext = "Evangelio del día:\t" +DateConverted;
        txtgospel = (TextView) findViewById(R.id.gospeltext2);
        // Without a network only the gospel view gets the notice; the title view keeps whatever it
        // showed before.
        if (isNetworkAvailable()) {
            // AsyncTask.execute runs tasks one at a time on a shared background thread, so the
            // title download finishes before the gospel one starts, and the last day picked is the
            // last one shown.
            Settitle(urlgospeltitle);
            SetGospel(urlgospel);
        } else {
            txtgospel = (TextView) findViewById(R.id.gospeltext2);
            txtgospel.setText("No tiene conexión a Internet. Debe activar los datos para poder leer el evangelio de hoy.");
        }

    }

    /**
     * Downloads the reading from urlgospel off the UI thread and shows it as HTML in the gospel
     * view.
     */
    public void SetGospel(String urlgospel) {
        txtgospel = (TextView) findViewById(R.id.gospeltext2);
        //this line uses the static functions of my assistance class. try not to get confused here.
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply; the screen's other downloads keep theirs.
            private String jsonString;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // An IOException is only logged, leaving jsonString null for onPostExecute.
                    jsonString = BibleUtils.getJsonFromServer(urlgospel);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // a failed download leaves the text empty, not showing the previous day's text
                if (jsonString != null) {
                    // Html.fromHtml turns the HTML reply into styled text; onPostExecute runs on
                    // the UI thread, so the view may be set here.
                    Spanned data = Html.fromHtml(jsonString);
                    txtgospel.setText(data);
                } else {
                    txtgospel.setText("");
                }
            }
        };

        mTask.execute();
    }
    /**
     * Removes the character at index 4, then the one at index 6 of the shortened text (index 7
     * originally): "2019-07-31" becomes "201907-31" and then "20190731".
     */
    private String RemoveCharFromDate(String Date){
        String sCurrQueryPart = "";
        // Any failure, such as a null date or one shorter than 7 characters
        // (StringIndexOutOfBoundsException), is swallowed and the empty string is returned.
        try {
            StringBuilder sBuiltString=new StringBuilder(Date);
            sBuiltString = sBuiltString.deleteCharAt(4);
            sBuiltString = sBuiltString.deleteCharAt(6);
            sCurrQueryPart = sBuiltString.toString();
        }
        catch (Exception ex){

        }
        return sCurrQueryPart;
    }
    /**
     * True only when the system reports an active network that is connected; it does not test
     * whether the feed server can be reached.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Same pattern as SetGospel, but fills the title view gospeltitle3 from the reading_lt URL;
     * binding txtgospeltitle here is what enables sharing.
     */
    public void Settitle(String urlgospeltitle) {
        txtgospeltitle = (TextView) findViewById(R.id.gospeltitle3);
        //this line uses the static functions of my assistance class. try not to get confused here.
        mTask = new AsyncTask<Void, Void, Void>() {
            // This task's own reply; the screen's other downloads keep theirs.
            private String jsonString;

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    jsonString = BibleUtils.getJsonFromServer(urlgospeltitle);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // a failed download leaves the title empty, not showing the previous day's title
                if (jsonString != null) {
                    Spanned data = Html.fromHtml(jsonString);
                    txtgospeltitle.setText(data);
                } else {
                    txtgospeltitle.setText("");
                }
            }
        };

        mTask.execute();
    }

    /**
     * Sends title and text as plain text through a chooser; the subject is the title alone, and
     * the body is the title, a newline, then the reading.
     */
    private void ShareContent(String title, String content) {
        Intent Share = new Intent(Intent.ACTION_SEND);
        Share.setType("text/plain");
        Share.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        Share.putExtra(Intent.EXTRA_SUBJECT, title);
        Share.putExtra(Intent.EXTRA_TEXT, title + '\n' + content);

        // If no app can take ACTION_SEND with text/plain, nothing happens and the user gets no
        // message.
        if (Share.resolveActivity(getPackageManager()) != null) {
            startActivity(Intent.createChooser(Share, getResources().getString(R.string.share)));
        }
    }
    /**
     * Looks the views up again before recolouring, then rewrites the header from headertext. Always
     * returns true, so the menu item counts as handled.
     */
    private boolean switchTheme(boolean nightmode){
        txtShowTextResult = (TextView) findViewById(R.id.gospeltitle2);
        txtgospel = (TextView) findViewById(R.id.gospeltext2);
        txtShowTextResult.setText(headertext);
        // The title view is looked up here too, so it is recoloured even when Settitle never ran.
        txtgospeltitle = (TextView) findViewById(R.id.gospeltitle3);
        // color
        BibleUtils.SetColors(txtShowTextResult,nightmode);
        BibleUtils.SetColors(txtgospel,nightmode);
        BibleUtils.SetColors(txtgospeltitle,nightmode);
        return true;
    }
}
