/*
 * Creates, edits or deletes one note through the Bible singleton. A non-empty "NOTE_FILE" extra
 * loads that note, putting its verse in the title field and its content in the body. Save updates
 * the loaded note or stores a new one, and delete asks for confirmation first. After either,
 * updateUI reloads the "text" notes, applies the action to that list, and the activity closes.
 */
package com.galvotix.palabradiaria.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.galvotix.palabradiaria.Bible;
import com.galvotix.palabradiaria.Bible.Note;
import com.galvotix.palabradiaria.R;
import com.galvotix.palabradiaria.adapter.NoteAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class NewNoteActivity extends AppCompatActivity {
    /**
     * Set once in PrepareBible; every load, save and delete goes through it.
     */
    private Bible bible = null;
    /**
     * Note id from the NOTE_FILE extra; null or empty means a new note.
     */
    private String mNoteFilename;
    private ArrayList<Note> noteList = new ArrayList<Note>();
    /**
     * Non-null only when the id loaded a note; that switches save into edit mode and lets delete
     * act.
     */
    private Note mloadedNote;
    Note note;
    /**
     * Action tags passed to Bible and compared with == in updateUI, so callers must pass these
     * fields themselves, not equal strings built elsewhere.
     */
    private static String NEW_NOTE = "NEW";
    private static String EDIT_NOTE="EDIT";
    private static String DELETE_NOTE="DELETE";
    private String Id;
    private EditText notecontent;
    private EditText notetitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);
        // Bible must be ready before the note lookup below.
        PrepareBible();
        notetitle = (EditText) findViewById(R.id.note_title);
        notecontent = (EditText) findViewById(R.id.note_content);
        mNoteFilename = getIntent().getStringExtra("NOTE_FILE");

        if (mNoteFilename!=null&&!mNoteFilename.isEmpty()){
            mloadedNote = bible.loadNotebyId(mNoteFilename);
            // If the id matches no note the fields stay empty and the screen behaves as a new
            // note.
            if (mloadedNote!=null){
                notetitle.setText(mloadedNote.getVerse());
                notecontent.setText(mloadedNote.getContent());
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_newnote, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case R.id.action_save_note:
                saveNote();
                break;
            case R.id.action_save_delete:
                deleteNote();
                break;

        }
        return true;
    }

    private void saveNote() {
        // The title is trimmed before the check, but the content is only checked for length zero,
        // so spaces-only content passes.
        if (notetitle.getText().toString().trim().isEmpty() || notecontent.getText().toString().isEmpty()){
            Toast.makeText(this, "Por favor, coloque un titulo y contenido a la nota.", Toast.LENGTH_SHORT).show();
        } else {
            boolean success = false;
            // Draft built from the fields; its content and formatted creation time are what get
            // saved.
            note = new Note(notetitle.getText().toString(),notecontent.getText().toString());
            if (mloadedNote != null) {
                // In edit mode success is whatever saveNotebyId returns; updateUI runs either way.
                success = bible.saveNotebyId(mloadedNote,notetitle.getText().toString(),"text",note.content,EDIT_NOTE);
                updateUI(mloadedNote,EDIT_NOTE);
            }
            else {
                // call Bible to save the note, then add the saved note to the list
               Note savedNote = bible.saveNote(note.getCreatedDatetimeFormatted(this), notetitle.getText().toString(), "text", note.content,NEW_NOTE);
               // A null return from saveNote counts as failure and skips updateUI.
               if (savedNote!=null) {
                   success = true;
                   updateUI(savedNote,NEW_NOTE);

               }
            }
            // updateUI has already called finish(), which only schedules closing, so the toast
            // still shows; the finish below closes the screen even after a failure.
            if (success) {
                Toast.makeText(this, "Su nota ha sido guardada.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "No se pudo guardar la nota. Por favor, valide si su equipo tiene espacio suficiente.", Toast.LENGTH_SHORT).show();
            }
            finish();
        }
    }

    private void deleteNote() {
        // Nothing is stored yet, so leaving is all delete does.
        if (mloadedNote ==null){
            finish();
        } else {
            // Not cancellable: only "Si" or "no" closes it, and "no" just dismisses.
            new AlertDialog.Builder(this)
                    .setTitle("Delete")
                    .setMessage("Estas intentando borrar\n" + notetitle.getText().toString() + ", estas seguro?")
                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The title is read for the toast after deletion but before finish,
                            // while the view still holds it.
                            bible.deleteNote(mloadedNote);
                            updateUI(mloadedNote,DELETE_NOTE);
                            Toast.makeText(getApplicationContext(), notetitle.getText().toString() + "\tfue eliminada", Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    })
                    .setNegativeButton("no", null)
                    .setCancelable(false)
                    .show();
        }

    }
    private void PrepareBible()  {
        // getInstance is called only on the first use.
        if (bible == null)
            bible = Bible.getInstance(getBaseContext());
    }
    /**
     * Reloads the "text" notes from Bible and applies the action to that list; a null note returns
     * early without closing the screen.
     */
    private void updateUI(Note nota, String action){
        //get list of saved notes and apply the action to it
        if (nota == null)
            return;
        noteList = bible.getNoteVersesList("text");
        if (action == DELETE_NOTE){
            // iterator.remove drops matches during the loop without a
            // ConcurrentModificationException.
            for (Iterator<Note> iterator = noteList.iterator(); iterator.hasNext();){
                Note currNote = iterator.next();
                // Ids are compared only when both are non-null.
                if (currNote.getId() !=null && nota.getId() !=null) {
                    if (currNote.getId() == nota.getId())
                        iterator.remove();
                }
            }
        }
        if (action == NEW_NOTE){
            noteList.add(nota);
        }
        if (action == EDIT_NOTE){
            for (Note currNote : noteList) {
                if (currNote.getId() !=null && nota.getId() !=null) {
                    if (currNote.getId() == nota.getId()) {
                        currNote.content = nota.content;
                        currNote.setVerse(nota.getVerse());
                        // The edited copy gets the current time as its update time.
                        currNote.setUpdatetime(System.currentTimeMillis());
                    }
                }
            }
        }

       // An adapter is built over the changed list and notified, then the activity closes.
       NoteAdapter adapter = new NoteAdapter(this,R.layout.item_todo,noteList);
        adapter.notifyDataSetChanged();
        finish();
    }

}
