/*
 * Shows the saint of the day for today, yesterday or tomorrow in a WebView, under a header with
 * the date. The options menu offers the three days, and the up button leads to GospelActivity.
 * CreateContent builds the feed URL from the digits-only date. When a network is connected, it
 * gives the WebView a saintUtils client built from that URL; offline it loads an inline message
 * instead. The yesterday and tomorrow fields hold the day picked from the menu, and onCreate
 * starts on today.
 */
package com.galvotix.palabradiaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvotix.palabradiaria.R;
import com.galvotix.palabradiaria.utils.BibleUtils;
import com.galvotix.palabradiaria.utils.saintUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SaintOfTheDay extends AppCompatActivity {

    // Widgets
    private TextView txtShowTextResult, txtsaintdescription;



    private NavigationView nv;
    /**
     * Replaced by a new client on every online CreateContent call.
     */
    private saintUtils webViewClient;
    private boolean yesterday = false;
    private boolean tomorrow = false;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_saint_of_the_day);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        CreateContent(yesterday, tomorrow);

        // AdView
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * The parameters shadow the fields of the same name. The URL starts at a fixed default and is
     * rebuilt from the digits-only date in the branch below. The header shows the date before its
     * dashes are removed.
     */
    public void CreateContent(boolean yesterday, boolean tomorrow) {

        String dateconv = BibleUtils.DateConverter(yesterday, tomorrow);
        String dateconvnum = RemoveCharFromDate(dateconv);
        String urlsaintofthedaydetails = "https://feed.evangelizo.org/v2/reader.php?date=20190614&type=saint&lang=SP";
        if (dateconv != ""){
            urlsaintofthedaydetails = String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=saint&lang=SP", dateconvnum);
        }
        txtShowTextResult = (TextView) findViewById(R.id.sainttitle);
        txtShowTextResult.setText("Santo del día:\t" + dateconv);

        WebView saintOfTheDay = (WebView) findViewById(R.id.sainofthedayttext);

        // Establecemos nuestra implementación personalizada para que capturemos los mensajes de nuestro WebView.
        if (isNetworkAvailable()==true) {
            webViewClient = new saintUtils(urlsaintofthedaydetails);
            // The client gets the URL, its shouldOverrideUrlLoading is called once directly with
            // the WebView and that URL, and only then is the client set on the WebView.
            webViewClient.shouldOverrideUrlLoading(saintOfTheDay, urlsaintofthedaydetails);
            saintOfTheDay.setWebViewClient(webViewClient);
        } else {
            // The message is passed as UTF-8 HTML so its accented characters render.
            saintOfTheDay.loadData("<html><body>" +
                    "No tiene conexión a Internet. Debe activar los datos" +
                    " para poder leer la palabra de hoy." +
                    "</body></html>", "text/html; charset=utf-8", "utf-8");
        }
        WebSettings webSettings = saintOfTheDay.getSettings();
        Resources resources = this.getResources();
        // The default font size is set on every call, whichever branch ran.
        webSettings.setDefaultFontSize(20);
    }

    /**
     * Formats the current time as yyyy-MM-dd in the device's default time zone and locale. If
     * formatting throws, an empty string is returned.
     */
    private String DateConverter() {

        String vdate = "";
        try {
            final Calendar c = Calendar.getInstance();
            Date now = c.getTime();
            SimpleDateFormat formatdate = new SimpleDateFormat("yyyy-MM-dd");
            vdate = formatdate.format(now);

        } catch (Exception ignored) {

        }
        return vdate;
    }

    /**
     * Deletes index 4 and then index 6, turning yyyy-MM-dd into yyyyMMdd. Any input under 8
     * characters throws inside the try and yields an empty string.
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

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Item ids are the string resource ids that the switch in onOptionsItemSelected matches. All
     * three have order 0, so they keep the order in which they are added.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        menu.add(Menu.NONE, R.string.saint_yesterday, 0, R.string.saint_yesterday);
        menu.add(Menu.NONE, R.string.saint_today, 0, R.string.saint_today);
        menu.add(Menu.NONE, R.string.saint_tomorrow, 0, R.string.saint_tomorrow);

        return true;
    }

    /**
     * Every path returns true, including unknown ids. Each day item resets both flags before
     * setting its own, so at most one is true, and then reloads.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != android.R.id.home) {
            switch (id) {

                case R.string.saint_today: {
                    tomorrow = false;
                    yesterday = false;
                    CreateContent(yesterday, tomorrow);
                    break;
                }
                case R.string.saint_tomorrow: {
                    tomorrow = true;
                    yesterday = false;
                    CreateContent(yesterday, tomorrow);
                    break;
                }
                case R.string.saint_yesterday: {
                    yesterday = true;
                    tomorrow = false;
                    CreateContent(yesterday, tomorrow);
                    break;
                }

            }

        } else {

            Context context = getApplicationContext();
            Intent intent = new Intent(context, GospelActivity.class);

            // CLEAR_TOP brings back an existing GospelActivity and finishes the screens above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
        }

        return true;
    }
}
