/*
 * Picks a random book and chapter from the Bible data, then shows the chapter reference with a
 * short run of its verses above a banner ad. onCreate calls PrepareBible first because every
 * random helper reads from the Bible object. It then chooses the book, then a chapter within that
 * book's chapter list, then fetches that chapter's verse text through RandomBookVerse and
 * RandomVerse. Every random choice goes through Randomitem, which yields 1..count.
 */
package com.galvotix.palabradiaria.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.galvotix.palabradiaria.Bible;
import com.galvotix.palabradiaria.Provider;
import com.galvotix.palabradiaria.R;
import com.galvotix.palabradiaria.utils.BibleUtils;
import com.galvotix.palabradiaria.utils.NumberUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.List;

public class RandomActivity extends AppCompatActivity {

    public static final String TITLE_MESSAGE = "com.example.myfirstapp.MESSAGE";
    public static final String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";
    private Provider provider;
    private TextView txtview;
    private AdView mAdView;
    private String book;
    /**
     * Set by PrepareBible at the start of onCreate; the helpers below read it without a null
     * check.
     */
    private Bible bible = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramdom);
        PrepareBible();

        String bookname = RandomBookName();
        // The chapter is drawn from 1 to the size of the book's chapter list, so a list of 28
        // entries gives 1..28.
        Integer chapter = RandomChapter(bookname);
        String booknamechapterverse = String.format(" %s,  %d \n \t", bookname, chapter);
        TextView txtbookchapter = (TextView) findViewById(R.id.textView3);
        txtbookchapter.setText(booknamechapterverse);
        TextView txtverse = (TextView) findViewById(R.id.textView6);

        String verse = RandomBookVerse(chapter.toString(), bookname);

        txtverse.setText(verse);

        // Gather views
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    /**
     * Wraps RandomVerse's text in leading and trailing spaces, newlines and tabs for display.
     */
    private String RandomBookVerse(String chapter, String book) {

        List<String> chapterList = BibleUtils.getChapter("osis");

        return String.format(" \n\t %s,  \n \t", RandomVerse(chapter, book));
    }

    private int RandomChapter(String book) {

        List<String> chapterList = bible.getChapterByBook(book);
        return Randomitem(chapterList.size());
    }

    private int RandomChapterVerse(String b) {

        return Randomitem(bible.getCount(Bible.TYPE.CHAPTER));
    }

    private String RandomBookName() {

        // The index is drawn from 1 to the number of OSIS entries and then used to read the BOOK
        // list at that position.
        int id = Randomitem(bible.getCount(Bible.TYPE.OSIS));
        return bible.get(Bible.TYPE.BOOK, id);
    }

    /**
     * Maps the displayed book name to its position in the HUMAN list and reads the CHAPTER entry
     * at that position to see whether the book opens with an introduction. It then looks up the
     * verses by the book's OSIS name.
     */
    private String RandomVerse(String chapter, String nbook) {

        int b = bible.getPosition(Bible.TYPE.HUMAN, nbook);
        String chapters = bible.get(Bible.TYPE.CHAPTER, b);
        boolean hasintro = chapters.startsWith("int");
        String bookname = bible.getOsis(nbook);
        int c = NumberUtils.parseInt(chapter);
        // Books with an introduction chapter shift the chapter index by one
        if (hasintro) {
            c = c + 1;
        }

        List<String> verses = bible.getVersesText(bookname, c);
        List<String> v;

        // Long chapters are cut down. Ten or more verses keep only the first five, so a 12-verse
        // chapter shows verses 1 to 5, while a 9-verse chapter shows all 9.
        if (verses.size() >= 10) {
            v = verses.subList(0, 5);
        } else {
            v = verses;
        }

        // AppendVerse joins the chosen verse texts into the single string that is shown.
        return bible.AppendVerse(v);

    }

    /**
     * Returns a value in 1..count. Math.random() is in [0,1), so with count = 50 the product stays
     * below 50, and adding 1 before truncating gives 1 through 50. With count = 0 it always
     * returns 1.
     */
    private int Randomitem(int count) {
        return (int) (Math.random() * count + 1);
    }

    /**
     * Fetches the Bible instance and the book value only while bible is still null.
     */
    private void PrepareBible() {
        if (bible == null) {
            bible = Bible.getInstance(this.getBaseContext());
            book = BibleUtils.getBook("osis");
        }
    }

}
