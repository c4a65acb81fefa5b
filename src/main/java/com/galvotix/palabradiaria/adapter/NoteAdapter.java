/*
 * Binds notes to rows of the given TextView layout; ArrayAdapter fills each row with the note's
 * toString, its title.
 */
package com.galvotix.palabradiaria.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.galvotix.palabradiaria.Bible;

import java.util.ArrayList;

/**
 * The notes list: each row, a TextView layout, shows the note's title (Note.toString()).
 */
public class NoteAdapter extends ArrayAdapter<Bible.Note> {

    public NoteAdapter(Context context, int resource, ArrayList<Bible.Note> notes) {
        super(context, resource, notes);
    }
}
