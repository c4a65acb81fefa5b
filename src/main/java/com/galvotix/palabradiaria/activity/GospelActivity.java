/*
 * Main screen: a navigation drawer opens the saint, reflection, feast-of-day and notes screens,
 * and the body shows a whole day's readings fetched as HTML in one request. Options menu items
 * pick yesterday, today or tomorrow, or toggle night colours. CreateContent builds the feed URL
 * from BibleUtils.DateConverter and writes the header. When a network is present it starts one
 * AsyncTask that fills the reading view on the UI thread. The ActionBarDrawerToggle is kept in
 * step with the drawer through the listener, onPostCreate, onConfigurationChanged and
 * onOptionsItemSelected, and back first closes the drawer.
 */
package com.galvotix.palabradiaria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.galvotix.palabradiaria.R;
import com.galvotix.palabradiaria.utils.BibleUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.IOException;

public class GospelActivity extends AppCompatActivity {
    private TextView txtShowTextResult;
    private TextView txtgospel;
    /**
     * Last started download; nothing cancels it when another day is chosen.
     */
    AsyncTask<Void, Void, Void> mTask;
    private String jsonString;
    private boolean yesterday= false;
    private boolean tomorrow = false;
    private DrawerLayout drawer;
    /**
     * Drives the hamburger icon and opens the drawer from the action bar; registered as a drawer
     * listener so the icon follows the drawer's slide.
     */
    private ActionBarDrawerToggle drawerToggle;
    private NavigationView nv;
    private AdView mAdView;
    /**
     * Current colour choice, flipped by the night mode item and passed to BibleUtils.SetColors.
     */
    private boolean nightmode = false;
    /**
     * Last header text, kept so switchTheme can put it back after recolouring.
     */
    private String headertext;
    private String url,LastUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gospel);
        // The drawer is the layout's activity_main view.
        drawer = (DrawerLayout) findViewById(R.id.activity_main);
        drawerToggle = new ActionBarDrawerToggle(this,
                drawer,
                R.string.Open,
                R.string.Close);
        drawer.addDrawerListener(drawerToggle);
        drawerToggle.syncState();
        ActionBar actionBar = getSupportActionBar();

        // getSupportActionBar returns null when the theme has no action bar, hence the guard.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true); }



        nv = (NavigationView) findViewById(R.id.nv);
         // Each drawer choice closes the drawer first, then opens the matching screen; the ids are
         // string resource ids, so the drawer menu items must carry those ids to match. Unmatched
         // items open nothing but still return true, which marks them selected.
         nv.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener(){
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        drawer.closeDrawer(GravityCompat.START);
                        switch (item.getItemId()){
                            case R.string.title_activity_saint:
                                startActivity(new Intent(GospelActivity.this,SaintOfTheDay.class));
                                break;
                            case R.string.title_reflection:
                                startActivity(new Intent(GospelActivity.this,ReflectionActivity.class));
                                break;
                            case  R.string.title_gospel:
                                // The title_gospel entry opens FeastOfDay, the screen with the
                                // gospel text and its title.
                                startActivity(new Intent(GospelActivity.this,FeastOfDay.class));
                                break;
                            case  R.string.menu_notes:
                                startActivity(new Intent(GospelActivity.this,NoteActivity.class));
                                break;
                        }
                        return true;
                    }
                }

        );
        //ADS
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        // Both day flags start false, so the first load is today's readings.
        CreateContent(yesterday,tomorrow);
        // The ad request comes after MobileAds.initialize above, so the ads SDK is set up before
        // the banner loads.
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    public void CreateContent(boolean yesterday , boolean tomorrow) {

        // Fixed-date fallback; type=all asks for the whole day's readings in one reply, shown in a
        // single view.
        url = "https://feed.evangelizo.org/v2/reader.php?date=20190402&type=all&lang=SP";
        String DateConverted = BibleUtils.DateConverter(yesterday,tomorrow);
        String Date = RemoveCharFromDate(DateConverted);
        // Only with a converted date is the URL rebuilt around the stripped date.
        if (DateConverted!="") {
            url= String.format("https://feed.evangelizo.org/v2/reader.php?date=%s&type=all&lang=SP", Date);
        }
        LastUrl = url;
        txtShowTextResult = (TextView) findViewById(R.id.gospeltitle);
        // The header shows the unstripped date and is set before the download starts.
        txtShowTextResult.setText("Evangelio del día:\t" +DateConverted);
        headertext = "Evangelio del día:\t" +DateConverted;
        txtgospel = (TextView) findViewById(R.id.gospeltext);
        // Without a network the reading view gets the notice, while the header already shows the
        // newly chosen date.
        if (isNetworkAvailable()) {
            SetGospel(url);
        } else {
            txtgospel = (TextView) findViewById(R.id.gospeltext);
            txtgospel.setText("No tiene conexión a Internet. Debe activar los datos para poder leer el evangelio de hoy.");
        }

    }

    /**
     * Downloads the day's readings into gospeltext; AsyncTask.execute runs tasks one after
     * another, so the last day requested is the last one shown.
     */
    public void SetGospel(String urlgospel) {
        txtgospel = (TextView) findViewById(R.id.gospeltext);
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
                // a failed download leaves the text empty, not showing the previous day's reading
                if (jsonString != null) {
                    // onPostExecute runs on the UI thread, so the converted HTML can be set on the
                    // view here.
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
     * Deletes index 4, then index 6 of what is left: "2019-04-02" becomes "201904-02" and then
     * "20190402"; a null date or one shorter than 7 characters returns "".
     */
    private String RemoveCharFromDate(String Date){
        String sCurrQueryPart = "";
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
     * True only when the system reports an active network that is connected; server reachability
     * is not checked.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when it is closed does it leave the screen.
        if (drawer !=null &&drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        } }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred
        if(drawerToggle != null)
            drawerToggle.syncState(); }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes configuration changes to the toggle so its icon stays right for the new
        // configuration.
        if(drawerToggle != null)
            drawerToggle.onConfigurationChanged(newConfig); }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // No menu resource is inflated here, so these four items are the whole menu, with night
        // mode at order 1 after the day items.
        menu.add(Menu.NONE, R.string.nightmode, 1, R.string.nightmode);
        menu.add(Menu.NONE, R.string.lecture_yesterday, 0, R.string.lecture_yesterday);
        menu.add(Menu.NONE, R.string.lecture_today, 0, R.string.lecture_today);
        menu.add(Menu.NONE, R.string.lecture_tomorrow, 0, R.string.lecture_tomorrow);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(drawerToggle != null) {
            // The toggle consumes the home button to open or close the drawer, so it must be asked
            // before the switch.
            if (drawerToggle.onOptionsItemSelected(item)) {
                return true;
            }
        }
        switch (item.getItemId()) {
            case R.string.lecture_yesterday:
                yesterday = true;
                tomorrow = false;
                // Day items break out of the switch, so their result is whatever
                // super.onOptionsItemSelected returns.
                CreateContent(yesterday, tomorrow);break;
            case R.string.lecture_today:
                tomorrow = false;
                yesterday = false;
                CreateContent(yesterday, tomorrow);break;
            case R.string.lecture_tomorrow:
                tomorrow = true;
                yesterday = false;
                CreateContent(yesterday, tomorrow);break;
            case R.string.nightmode:
                nightmode = !nightmode;
                 // switchTheme's result is ignored; the item is reported handled directly.
                 switchTheme(nightmode);return true;

        }

        return super.onOptionsItemSelected(item);

    }
    /**
     * Restores the header and recolours the header and reading through BibleUtils.SetColors,
     * always returning true; this screen has no separate title view.
     */
    private boolean switchTheme(boolean nightmode){
        txtShowTextResult = (TextView) findViewById(R.id.gospeltitle);
        txtgospel = (TextView) findViewById(R.id.gospeltext);
        txtShowTextResult.setText(headertext);
        // color
        BibleUtils.SetColors(txtShowTextResult,nightmode);
        BibleUtils.SetColors(txtgospel,nightmode);
        return true;
    }
}
