/*
 * Parses the bundled Bible text once per application into three parallel per-book lists and a map
 * from "code chapter" to verse texts, and keeps user notes in a SQLite notes table. Lookups pick a
 * list with TYPE and convert between a value and its 1-based position, so a position found in one
 * list reads the same book from another. Note methods build rows through values() and read them
 * back through query(). Both go through the NotesHelper made with the instance, which opens the
 * database on first use.
 */
package com.galvotix.palabradiaria;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Bible text the app ships (res/raw/bible.txt) and the user's notes, kept in the app's SQLite
 * database. Positions in the book lists are 1-based.
 */
public class Bible {

    /**
     * BOOK has no list of its own: list() serves it, like HUMAN, from the human names.
     */
    public enum TYPE { OSIS, BOOK, HUMAN, CHAPTER }

    /**
     * Every caller shares this instance; getInstance replaces it only when called with a context
     * from a different application.
     */
    private static Bible instance;

    private final Context context;
    private final NotesHelper notes;
    /**
     * osis, human and chapters always grow together, one entry per book line, so index i describes
     * the same book in all three.
     */
    private final List<String> osis = new ArrayList<String>();
    private final List<String> human = new ArrayList<String>();
    /** Each book's chapters, joined with commas. */
    private final List<String> chapters = new ArrayList<String>();
    /** Verses by "OSIS chapter". */
    private final Map<String, List<String>> verses = new HashMap<String, List<String>>();

    /**
     * The one Bible of the application that the context belongs to. A null context returns the
     * Bible already made.
     */
    public static synchronized Bible getInstance(Context context) {
        // The check compares against the application context, so every screen of one application
        // shares the instance. A different application, as each Robolectric test gets, reparses
        // the text and makes a new NotesHelper.
        if (context != null && (instance == null || instance.context != context.getApplicationContext())) {
            instance = new Bible(context.getApplicationContext());
        }
        return instance;
    }

    private Bible(Context context) {
        this.context = context;
        this.notes = new NotesHelper(context);
        // Book lines are "#OSIS|name"; each other line is "chapter|verse text", verses in order.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                context.getResources().openRawResource(R.raw.bible), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // The limit of 2 keeps any further '|' inside the verse text, so "3|a|b" splits
                // into "3" and "a|b".
                String[] fields = line.split("\\|", 2);
                if (line.startsWith("#")) {
                    // Drops the leading '#', so "#Abc|Name" stores Abc as the code and Name as the
                    // human name.
                    osis.add(fields[0].substring(1));
                    human.add(fields[1]);
                    // This empty placeholder keeps chapters parallel to the other lists; it fills
                    // in as this book's verse lines arrive.
                    chapters.add("");
                } else if (fields.length == 2) {
                    // A verse line belongs to the most recent book line, so the text must start
                    // with a book line; otherwise book is -1 and osis.get throws.
                    int book = osis.size() - 1;
                    // For code Abc and chapter 3 the key is "Abc 3", the same form getVersesText
                    // builds.
                    String key = osis.get(book) + " " + fields[0];
                    if (!verses.containsKey(key)) {
                        verses.put(key, new ArrayList<String>());
                        // This runs only on a chapter's first verse, so each number is listed
                        // once, in file order: "1,2" becomes "1,2,3".
                        chapters.set(book, chapters.get(book).isEmpty() ? fields[0] : chapters.get(book) + "," + fields[0]);
                    }
                    verses.get(key).add(fields[1]);
                }
            }
        } catch (IOException e) {
            // The exception is unchecked, so getInstance fails and leaves instance as it was.
            throw new IllegalStateException("The Bible text could not be read", e);
        }
    }

    private List<String> list(TYPE type) {
        switch (type) {
            case OSIS:
                return osis;
            case CHAPTER:
                return chapters;
            default:
                return human;
        }
    }

    public int getCount(TYPE type) {
        return list(type).size();
    }

    public String get(TYPE type, int position) {
        // position must lie in 1..getCount(type); 0, which getPosition returns for a missing
        // value, throws IndexOutOfBoundsException.
        return list(type).get(position - 1);
    }

    /** The 1-based position of the value, or 0 when it is not there. */
    public int getPosition(TYPE type, String value) {
        // indexOf compares with equals and finds the first match; a miss gives -1 + 1 = 0.
        return list(type).indexOf(value) + 1;
    }

    public String getOsis(String name) {
        // name must be a known book; otherwise its position is 0 and get throws.
        return get(TYPE.OSIS, getPosition(TYPE.HUMAN, name));
    }

    /** The chapters of the book with that name; empty for an unknown name. */
    public List<String> getChapterByBook(String name) {
        int position = getPosition(TYPE.HUMAN, name);
        // A stored "1,2,3" yields the fixed-size list ["1", "2", "3"].
        return position == 0 ? new ArrayList<String>() : Arrays.asList(get(TYPE.CHAPTER, position).split(","));
    }

    public List<String> getVersesText(String osis, int chapter) {
        // The int becomes plain decimal text, so a key matches only when the file wrote the
        // chapter without leading zeros.
        List<String> text = verses.get(osis + " " + chapter);
        // This returns the cached list itself, so a caller that changes it alters the text for
        // every later reader.
        return text == null ? Collections.<String>emptyList() : text;
    }

    public String AppendVerse(List<String> verses) {
        // The result has one verse per line and no trailing newline; an empty list gives an empty
        // string.
        return TextUtils.join("\n", verses);
    }

    // Notes

    public ArrayList<Note> getNoteVersesList(String type) {
        // type must match exactly; rows come oldest first, by _id.
        return query("type = ?", type);
    }

    /** Stores a new note; null when it could not be stored. */
    public Note saveNote(String created, String title, String type, String content, String action) {
        ContentValues values = values(title, type, content);
        values.put("created", created);
        // SQLiteDatabase.insert returns -1 instead of throwing when a row is refused, for example
        // one with a null value in a NOT NULL column.
        long id = notes.getWritableDatabase().insert("notes", null, values);
        if (id == -1) {
            return null;
        }
        // The returned Note takes its times from now, not from created.
        Note note = new Note(title, content);
        note.id = id;
        return note;
    }

    public boolean saveNotebyId(Note note, String title, String type, String content, String action) {
        // The result is true only when exactly one row changed; a note with no id binds "null" and
        // matches no row.
        return notes.getWritableDatabase().update("notes", values(title, type, content), "_id = ?",
                new String[]{String.valueOf(note.getId())}) == 1;
    }

    public Note loadNotebyId(String id) {
        ArrayList<Note> found = query("_id = ?", id);
        // _id is the primary key, so at most one row comes back.
        return found.isEmpty() ? null : found.get(0);
    }

    public void deleteNote(Note note) {
        notes.getWritableDatabase().delete("notes", "_id = ?", new String[]{String.valueOf(note.getId())});
    }

    private static ContentValues values(String title, String type, String content) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("type", type);
        values.put("content", content);
        // updated is set in milliseconds on every insert and every update.
        values.put("updated", System.currentTimeMillis());
        return values;
    }

    private ArrayList<Note> query(String selection, String argument) {
        ArrayList<Note> found = new ArrayList<Note>();
        // The column order here fixes the indices read below; type and created are not read. The
        // cursor closes with the try.
        try (Cursor cursor = notes.getReadableDatabase().query("notes",
                new String[]{"_id", "title", "content", "updated"}, selection, new String[]{argument},
                null, null, "_id")) {
            while (cursor.moveToNext()) {
                // A loaded note's createtime is the moment the row was read, since created is not
                // loaded; only updatetime comes from the row.
                Note note = new Note(cursor.getString(1), cursor.getString(2));
                note.id = cursor.getLong(0);
                note.setUpdatetime(cursor.getLong(3));
                found.add(note);
            }
        }
        return found;
    }

    private static class NotesHelper extends SQLiteOpenHelper {

        NotesHelper(Context context) {
            // Version 1. The file and table are created on the first getWritableDatabase or
            // getReadableDatabase call.
            super(context, "palabradiaria.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // title, type and content are NOT NULL, so a note missing any of them is never stored.
            db.execSQL("CREATE TABLE notes (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT NOT NULL,"
                    + " type TEXT NOT NULL, content TEXT NOT NULL, created TEXT, updated INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * A note: its title (the verse) and content, with the id it is stored under (null until
     * stored).
     */
    public static class Note {
        /**
         * Bible sets this field directly from insert or query results.
         */
        private Long id;
        private String verse;
        public String content;
        /**
         * This is the time the object was made, whether the note is new or loaded.
         */
        private final long createtime = System.currentTimeMillis();
        private long updatetime = createtime;

        public Note(String verse, String content) {
            this.verse = verse;
            this.content = content;
        }

        public Long getId() {
            return id;
        }

        public String getVerse() {
            return verse;
        }

        public void setVerse(String verse) {
            this.verse = verse;
        }

        public String getContent() {
            return content;
        }

        public void setUpdatetime(long updatetime) {
            this.updatetime = updatetime;
        }

        public String getCreatedDatetimeFormatted(Context context) {
            Date created = new Date(createtime);
            // Date and time appear in the device's formats, joined by a space.
            return DateFormat.getDateFormat(context).format(created) + " "
                    + DateFormat.getTimeFormat(context).format(created);
        }

        /** The notes list shows each note by its title. */
        @Override
        public String toString() {
            return verse;
        }
    }
}
