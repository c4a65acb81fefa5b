/*
 * Launches RandomActivity twelve times, because the chapter is drawn at random, and checks
 * whichever chapter each launch shows. The maps give, per "name chapter" heading, the opening
 * words of the first verse and the chapter's verse count.
 */
package com.galvotix.palabradiaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galvotix.palabradiaria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class RandomActivityTest {

    @Test
    public void showsARandomChapterAndItsFirstVerses() {
        // The chapters the app ships: first verse and verse count.
        Map<String, String> first = new HashMap<>();
        Map<String, Integer> count = new HashMap<>();
        first.put("Salmos 1", "Bienaventurado el varón");
        count.put("Salmos 1", 6);
        first.put("Salmos 2", "¿Por qué se amotinan");
        count.put("Salmos 2", 12);
        first.put("2 Juan 1", "El anciano á la señora");
        count.put("2 Juan 1", 13);
        first.put("3 Juan 1", "El anciano al amado Gayo");
        count.put("3 Juan 1", 14);

        // The draw is random: each run checks the chapter it drew.
        for (int run = 0; run < 12; run++) {
            RandomActivity activity = Robolectric.buildActivity(RandomActivity.class).setup().get();
            String heading = ((TextView) activity.findViewById(R.id.textView3)).getText().toString();
            // The heading is " name,  chapter \n \t"; group 1 captures the book name and group 2
            // the chapter number.
            Matcher m = Pattern.compile(" (.+),  (\\d+) \n \t").matcher(heading);
            assertTrue(heading, m.matches());
            String chapter = m.group(1) + " " + m.group(2);
            assertTrue(chapter, first.containsKey(chapter));

            String passage = ((TextView) activity.findViewById(R.id.textView6)).getText().toString();
            // The passage opens with " \n\t " before the first verse.
            assertTrue(passage, passage.startsWith(" \n\t " + first.get(chapter)));
            // trim removes the leading whitespace, so each remaining line is one verse.
            int shown = passage.trim().split("\n").length;
            // Chapters of 10 or more verses show 5; shorter ones show all of theirs: Salmos 1
            // shows 6, Salmos 2 shows 5.
            assertEquals(chapter, count.get(chapter) >= 10 ? 5 : count.get(chapter), shown);
        }
    }
}
