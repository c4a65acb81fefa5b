/*
 * Robolectric tests of the notes screens on the real Bible database. They rely on each test
 * starting with no stored notes. Notes are either stored directly with saveNote or typed into
 * NewNoteActivity, then checked through NoteActivity's list or getNoteVersesList. The screens pass
 * a note between them as its id, in string form, under the "NOTE_FILE" extra.
 */
package com.galvotix.palabradiaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galvotix.palabradiaria.Bible;
import com.galvotix.palabradiaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

    private static Bible bible() {
        // Robolectric gives each test a new application, so this call builds a new Bible for it.
        return Bible.getInstance(RuntimeEnvironment.getApplication());
    }

    private static NewNoteActivity openNote(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewNoteActivity.class);
        if (id != null) {
            // Leaving out the extra opens the editor for a new note.
            intent.putExtra("NOTE_FILE", id);
        }
        // setup() runs the lifecycle through resume, so views and the options menu exist before
        // the test clicks.
        return Robolectric.buildActivity(NewNoteActivity.class, intent).setup().get();
    }

    private static void type(NewNoteActivity activity, String title, String content) {
        ((EditText) activity.findViewById(R.id.note_title)).setText(title);
        ((EditText) activity.findViewById(R.id.note_content)).setText(content);
    }

    private static Bible.Note store(String title, String content) {
        // Type "text" is the value later read back with getNoteVersesList("text").
        return bible().saveNote("hoy", title, "text", content, "NEW");
    }

    @Test
    public void listShowsSavedNotesAndOpensThem() {
        NoteActivity empty = Robolectric.buildActivity(NoteActivity.class).setup().get();
        // With no stored notes, the list screen shows this toast when it is created.
        assertEquals("No tiene notas guardadas!", ShadowToast.getTextOfLatestToast());
        shadowOf(empty).clickMenuItem(R.id.action_add_task);
        Intent add = shadowOf(empty).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), add.getComponent().getClassName());
        // The add item opens the editor with no id, that is, for a new note.
        assertNull(add.getStringExtra("NOTE_FILE"));

        store("Salmo 1", "Bienaventurado");
        Bible.Note second = store("Salmo 2", "Besad al Hijo");
        NoteActivity activity = Robolectric.buildActivity(NoteActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list_todo);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds the second note because query orders rows by _id; the row text is the title,
        // from Note.toString.
        assertEquals("Salmo 2", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        // This clicks position 1, the second row.
        list.performItemClick(null, 1, 1);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewNoteActivity.class.getName(), open.getComponent().getClassName());
        // The id travels as the text of the stored note's id.
        assertEquals(second.getId().toString(), open.getStringExtra("NOTE_FILE"));
    }

    @Test
    public void writingANoteSavesItAndTheListShowsIt() {
        NewNoteActivity rejected = openNote(null);
        // A title of only spaces counts as missing.
        type(rejected, "  ", "contenido");
        shadowOf(rejected).clickMenuItem(R.id.action_save_note);
        assertEquals("Por favor, coloque un titulo y contenido a la nota.", ShadowToast.getTextOfLatestToast());
        // Empty content is refused as well; this time the test checks that the editor stays open.
        type(rejected, "Título", "");
        shadowOf(rejected).clickMenuItem(R.id.action_save_note);
        assertFalse(rejected.isFinishing());
        // Neither refused save stored a row.
        assertTrue(bible().getNoteVersesList("text").isEmpty());

        NewNoteActivity activity = openNote(null);
        type(activity, "Oración", "Padre nuestro");
        shadowOf(activity).clickMenuItem(R.id.action_save_note);
        assertEquals("Su nota ha sido guardada.", ShadowToast.getTextOfLatestToast());
        // A successful save closes the editor.
        assertTrue(activity.isFinishing());

        // A fresh list screen reads the database again, so it shows the note just saved.
        ListView list = Robolectric.buildActivity(NoteActivity.class).setup().get().findViewById(R.id.list_todo);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Oración", ((Bible.Note) list.getItemAtPosition(0)).getVerse());
        assertEquals("Padre nuestro", ((Bible.Note) list.getItemAtPosition(0)).getContent());
    }

    @Test
    public void editingANoteChangesThatNoteOnly() {
        Bible.Note stored = store("Salmo 1", "Bienaventurado");
        // Opening by id fills both fields from the stored note.
        NewNoteActivity activity = openNote(stored.getId().toString());
        assertEquals("Salmo 1", ((EditText) activity.findViewById(R.id.note_title)).getText().toString());
        assertEquals("Bienaventurado", ((EditText) activity.findViewById(R.id.note_content)).getText().toString());

        type(activity, "Salmo 1", "el varón");
        shadowOf(activity).clickMenuItem(R.id.action_save_note);
        assertEquals("Su nota ha sido guardada.", ShadowToast.getTextOfLatestToast());
        List<Bible.Note> notes = bible().getNoteVersesList("text");
        // The save updated the existing row instead of inserting a second one: the count and id
        // are unchanged.
        assertEquals(1, notes.size());
        assertEquals(stored.getId(), notes.get(0).getId());
        assertEquals("el varón", notes.get(0).getContent());
    }

    @Test
    public void deletingAsksFirstAndAnUnsavedNoteJustCloses() {
        Bible.Note stored = store("Salmo 2", "Besad al Hijo");
        NewNoteActivity activity = openNote(stored.getId().toString());
        shadowOf(activity).clickMenuItem(R.id.action_save_delete);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button only dismisses; idling the looper runs any posted work before the
        // asserts.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertEquals(1, bible().getNoteVersesList("text").size());

        shadowOf(activity).clickMenuItem(R.id.action_save_delete);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button deletes the row and closes the editor.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(bible().getNoteVersesList("text").isEmpty());

        NewNoteActivity unsaved = openNote(null);
        // A note that was never saved closes at once and shows no dialog.
        shadowOf(unsaved).clickMenuItem(R.id.action_save_delete);
        assertTrue(unsaved.isFinishing());
    }
}
