/*
 * Shows the saved notes in a list and lets the user open one for editing or start a new one.
 * onCreate sets the layout, gets the Bible object through PrepareBible and starts a banner ad.
 * onResume then clears the list's adapter and rebuilds it through updateUI, so the list is
 * refilled from the Bible notes each time the screen comes back, for example after NewNoteActivity
 * closes. Tapping a row passes that note's id as the NOTE_FILE extra to NewNoteActivity, the add
 * action opens it with no extra, and the up button returns to GospelActivity.
 */
package com.galvotix.palabradiaria.activity;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.galvotix.palabradiaria.Bible;
import com.galvotix.palabradiaria.R;
import com.galvotix.palabradiaria.adapter.NoteAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class NoteActivity extends AppCompatActivity {

    /**
     * Filled once by PrepareBible in onCreate. updateUI reads it without a check, which works
     * because onResume always runs after onCreate.
     */
    private Bible bible = null;
    private SQLiteOpenHelper mOpenHelper = null;
    private ArrayList<Bible.Note> noteList =
      new ArrayList<Bible.Note>();
    private List<String> noteTitle = new ArrayList<String>();
    private ArrayAdapter<String> mAdapter;
    private static final String TAG = "NoteActivity";
    /**
     * Looked up in onCreate after setContentView and used by onResume, so the lookup has to stay
     * after the layout is set.
     */
    private ListView listView;
    private AdView mAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_note);
        PrepareBible();

        listView = (ListView) findViewById(R.id.list_todo);

        // Gather views
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.main_menu, menu);
        return true;
    }

    /**
     * Every branch returns true, so each item counts as handled, even an id this activity does not
     * know.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != android.R.id.home) {
            if (id != R.id.action_add_task) {
                return true;
            } else {
                Context context = getApplicationContext();
                // Unlike the row tap set up in onResume, no NOTE_FILE extra is added here.
                Intent intent = new Intent(context, NewNoteActivity.class);
                startActivity(intent);
                return true;
            }

        }
        else
        {

            Context context = getApplicationContext();
            Intent intent = new Intent(context, GospelActivity.class);

            // If a GospelActivity is already in the back stack, FLAG_ACTIVITY_CLEAR_TOP brings it
            // forward and finishes the activities above it instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            return true;

        }

         }


    /**
     * Fetches the instance only while the field is still null, so repeated calls keep the same
     * object.
     */
    private void PrepareBible() {
        if (bible == null) {
            bible = Bible.getInstance(this.getBaseContext());
        }
    }
    @Override
    protected void onResume() {
        super.onResume();


        // Dropping the old adapter first means that when updateUI finds no notes, the list shows
        // nothing rather than the notes loaded on an earlier resume.
        listView.setAdapter(null);
        updateUI();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // The row item is cast to Bible.Note, which relies on updateUI having set a
                // NoteAdapter over notes. The null check skips a position with no item.
                Bible.Note noteSelected = (Bible.Note) listView.getItemAtPosition(position);
                if (noteSelected != null) {
                    String displayid = noteSelected.getId().toString();
                    Context context = getApplicationContext();
                    Intent intent = new Intent(context, NewNoteActivity.class);
                    // The note id is sent as a string under the NOTE_FILE key.
                    intent.putExtra("NOTE_FILE",  displayid);
                    startActivity(intent);
                }

            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.i(TAG, "On Start .....");

    }
/**
 * Reloads the notes on every call. A null or empty result shows a short toast and leaves the list
 * with no adapter. Otherwise a new NoteAdapter over the list, using the item_todo row layout, is
 * set on the view.
 */
private void updateUI() {
    noteList = bible.getNoteVersesList("text");
    if (noteList == null || noteList.size() == 0) {
        Context context = this;
        CharSequence text = "No tiene notas guardadas!";
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    } else {
        NoteAdapter adapter = new NoteAdapter(this,
                R.layout.item_todo, noteList);


        adapter.notifyDataSetChanged();
        listView.setAdapter(adapter);
    }

 }

}
