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

/**
 * Shows a random book and chapter with a short passage taken from that chapter.
 */
public class RandomActivity extends AppCompatActivity {

    public static final String TITLE_MESSAGE = "com.example.myfirstapp.MESSAGE";
    public static final String EXTRA_MESSAGE = "com.example.myfirstapp.MESSAGE";
    private Provider provider;
    private TextView txtview;
    private AdView mAdView;
    private String book;
    private Bible bible = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ramdom);
        PrepareBible();

        String bookname = RandomBookName();
        Integer chapter = RandomChapter(bookname);
        String booknamechapterverse = String.format(" %s,  %d \n \t", bookname, chapter);
        TextView textView4 = (TextView) findViewById(R.id.textView3);
        textView4.setText(booknamechapterverse);
        TextView textView5 = (TextView) findViewById(R.id.textView6);

        String verse = RandomBookVerse(chapter.toString(), bookname);

        textView5.setText(verse);

        // Gather views
        mAdView = (AdView) findViewById(R.id.adView);

        // Start loading the ad in the background.
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

    }

    private String RandomBookVerse(String chapter, String book) {
        String verse = new String();

        List<String> chapterList = BibleUtils.getChapter("osis");

        String versereference = RandomVerse(chapter, book);
        return String.format(" \n\t %s,  \n \t", versereference);
    }

    /**
     * The chapter number is 1-based, from 1 up to the count of chapters listed for the book.
     */
    private int RandomChapter(String book) {

        List<String> chapterList = bible.getChapterByBook(book);
        int c = Randomitem(chapterList.size());
        return c;
    }

    private int RandomChapterVerse(String b) {

        int c = Randomitem(bible.getCount(Bible.TYPE.CHAPTER));
        return c;
    }

    private String RandomBookName() {

        // The id is drawn over the OSIS count but then indexes the BOOK list.
        int id = Randomitem(bible.getCount(Bible.TYPE.OSIS));
        String bookid = bible.get(Bible.TYPE.BOOK, id);

        return bookid;
    }

    private String RandomVerse(String chapter, String nbook) {

        String verse = new String();

        // Resolves the human-readable name to its position, then reads the CHAPTER entry there. A
        // value starting with "int" marks an introduction chapter.
        int b = bible.getPosition(Bible.TYPE.HUMAN, nbook);
        String nc = bible.get(Bible.TYPE.CHAPTER, b);
        boolean fb = nc.startsWith("int");
        String bookname = bible.getOsis(nbook);
        int c = NumberUtils.parseInt(chapter);
        // Books with an introduction chapter shift the chapter index by one
        if (fb) {
            c = c + 1;
        }

        List<String> provider = bible.getVersesText(bookname, c);
        List<String> v;

        // Long chapters are cut to their first five verses. A 12-verse chapter gives verses 1-5,
        // while a 9-verse chapter is shown in full.
        if (provider.size() >= 10) {
            v = provider.subList(0, 5);
        } else {
            v = provider;
        }

        verse = bible.AppendVerse(v);
        return verse;

    }

    /**
     * Returns a value in 1..n. Math.random() is in [0,1), so with n = 50 the product stays below
     * 50, and adding 1 before truncating gives 1 through 50. With n = 0 it always returns 1.
     */
    private int Randomitem(int chapterList) {
        int x = 0;
        x = (int) (Math.random() * (double) chapterList + 1);
        return x;
    }

    private void PrepareBible() {
        if (bible == null) {
            bible = Bible.getInstance(this.getBaseContext());
            book = BibleUtils.getBook("osis");
        }
    }

}
