/*
 * Robolectric tests of the reading screens against a local HTTP server that serves files from a
 * temporary folder. Before each test, one file per feed type is written for yesterday, today and
 * tomorrow, and the server starts. The palabradiaria.feed property then sends getJsonFromServer to
 * the server. AsyncTask work is queued instead of run, and runDownloads drains the queue one task
 * at a time, so every test decides when downloads happen. Views are then compared with the served
 * text once its markup is removed.
 */
package com.galvotix.palabradiaria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.galvotix.palabradiaria.R;
import com.google.android.gms.ads.AdView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import feed.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class ReadingScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * These are the days the screens must show, matched against the dates DateConverter takes from
     * the device clock.
     */
    private static final LocalDate TODAY = LocalDate.now();
    private static final LocalDate YESTERDAY = TODAY.minusDays(1);
    private static final LocalDate TOMORROW = TODAY.plusDays(1);

    /** The screens' downloads, run one at a time as a device's serial executor would. */
    private final Queue<Runnable> downloads = new ArrayDeque<>();
    private HttpServer feed;

    @Before
    public void startFeed() throws IOException {
        for (LocalDate day : new LocalDate[]{YESTERDAY, TODAY, TOMORROW}) {
            // BASIC_ISO_DATE gives yyyyMMdd, the name of each day's folder.
            String d = day.format(DateTimeFormatter.BASIC_ISO_DATE);
            for (String type : new String[]{"all", "reading", "reading_lt", "comment_t", "comment_a", "comment_s", "comment"}) {
                // Each reply is "type <b>date</b>", and feedText expects "type date", so the
                // screens must show the HTML as text without its tags.
                write(d + "/" + type, type + " <b>" + d + "</b>");
            }
        }
        // Port 0 lets the system pick a free port; the real one is read back from the server's
        // address on the next line.
        feed = FeedServer.start(0, folder.getRoot().toPath());
        System.setProperty("palabradiaria.feed", "http://127.0.0.1:" + feed.getAddress().getPort());
        // Each task the screens start is only added to the queue; nothing runs until runDownloads.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
    }

    @After
    public void stopFeed() {
        // Clearing the property stops later tests from being sent to a server that is gone.
        System.clearProperty("palabradiaria.feed");
        feed.stop(0);
    }

    private void write(String name, String text) throws IOException {
        Path file = folder.getRoot().toPath().resolve(name);
        // The day folder has to exist before its file can be written.
        Files.createDirectories(file.getParent());
        Files.write(file, text.getBytes(StandardCharsets.UTF_8));
    }

    private void runDownloads() {
        while (!downloads.isEmpty()) {
            // Tasks run in the order queued. Idling after each one delivers its posted result to
            // the views before the next starts, and the loop also picks up any task a result
            // queues.
            downloads.poll().run();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private <T extends Activity> T start(Class<T> screen) {
        T activity = Robolectric.buildActivity(screen).setup().get();
        // This waits for the downloads a screen starts while being created, so its views already
        // hold the day's text.
        runDownloads();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void dropFromFeed(String type, LocalDate day) throws IOException {
        // Deleting the file leaves the server with no reply for that type and day.
        Files.delete(folder.getRoot().toPath().resolve(day.format(DateTimeFormatter.BASIC_ISO_DATE) + "/" + type));
    }

    private static String feedText(String type, LocalDate day) {
        // This is the served text once the screen drops the bold tags.
        return type + " " + day.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    @Test
    public void gospelShowsTheDaysReadingAndEachMenuDay() {
        GospelActivity activity = start(GospelActivity.class);
        // LocalDate prints yyyy-MM-dd, the same form DateConverter returns.
        assertEquals("Evangelio del día:\t" + TODAY, text(activity, R.id.gospeltitle));
        assertEquals(feedText("all", TODAY), text(activity, R.id.gospeltext));
        assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
        assertNotNull(activity.getSupportActionBar());
        // The drawer menu has four entries, the four screens opened in
        // drawerOpensEachScreenAndClosesBeforeBack.
        assertEquals(4, ((NavigationView) activity.findViewById(R.id.nv)).getMenu().size());

        // The order yesterday, tomorrow, today changes the day on every click, so stale text would
        // show.
        int[] items = {R.string.lecture_yesterday, R.string.lecture_tomorrow, R.string.lecture_today};
        LocalDate[] days = {YESTERDAY, TOMORROW, TODAY};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            runDownloads();
            assertEquals("Evangelio del día:\t" + days[i], text(activity, R.id.gospeltitle));
            assertEquals(feedText("all", days[i]), text(activity, R.id.gospeltext));
        }
    }

    @Test
    public void gospelShowsNothingWhenTheFeedHasNoReading() throws IOException {
        dropFromFeed("all", TODAY);
        GospelActivity activity = start(GospelActivity.class);
        // A missing reply leaves the text empty instead of showing an error.
        assertEquals("", text(activity, R.id.gospeltext));

        // Back to a day the feed lacks: the other day's reading does not stay under its date.
        shadowOf(activity).clickMenuItem(R.string.lecture_tomorrow);
        runDownloads();
        shadowOf(activity).clickMenuItem(R.string.lecture_today);
        runDownloads();
        assertEquals("", text(activity, R.id.gospeltext));
    }

    @Test
    public void drawerOpensEachScreenAndClosesBeforeBack() {
        GospelActivity activity = start(GospelActivity.class);
        NavigationView nv = activity.findViewById(R.id.nv);
        int[] items = {R.string.title_activity_saint, R.string.title_reflection, R.string.title_gospel, R.string.menu_notes};
        Class<?>[] screens = {SaintOfTheDay.class, ReflectionActivity.class, FeastOfDay.class, NoteActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Each drawer entry starts its own screen; getNextStartedActivity takes it off the
            // list, so the next check sees only the next start.
            nv.getMenu().performIdentifierAction(items[i], 0);
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }

        DrawerLayout drawer = activity.findViewById(R.id.activity_main);
        // Home opens the drawer rather than going up.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the open drawer; the second finishes the screen.
        activity.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Lets the drawer's slide finish; Robolectric draws no frames, so the scroll is stepped here. */
    private static void settle(DrawerLayout drawer) {
        // The delayed part of the drawer's settle runs during this second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void feastOfDayShowsTheGospelTitleAndText() throws IOException {
        FeastOfDay activity = start(FeastOfDay.class);
        assertEquals("Evangelio del día:\t" + TODAY, text(activity, R.id.gospeltitle2));
        assertEquals(feedText("reading_lt", TODAY), text(activity, R.id.gospeltitle3));
        assertEquals(feedText("reading", TODAY), text(activity, R.id.gospeltext2));

        // The day menu starts a new download, which runDownloads completes.
        shadowOf(activity).clickMenuItem(R.string.gospel_tomorrow);
        runDownloads();
        assertEquals(feedText("reading", TOMORROW), text(activity, R.id.gospeltext2));

        // Only the title comes: the text shows neither the title nor the day before's text.
        dropFromFeed("reading", YESTERDAY);
        shadowOf(activity).clickMenuItem(R.string.gospel_yesterday);
        runDownloads();
        assertEquals(feedText("reading_lt", YESTERDAY), text(activity, R.id.gospeltitle3));
        assertEquals("", text(activity, R.id.gospeltext2));
    }

    @Test
    public void saintOfTheDayLoadsTheDaysSaintPage() {
        SaintOfTheDay activity = start(SaintOfTheDay.class);
        WebView page = activity.findViewById(R.id.sainofthedayttext);
        assertEquals("Santo del día:\t" + TODAY, text(activity, R.id.sainttitle));
        // The saint page is loaded by the WebView from the feed URL itself, not through
        // getJsonFromServer, so the real address is expected and no download is queued.
        assertEquals(saintUrl(TODAY), shadowOf(page).getLastLoadedUrl());

        shadowOf(activity).clickMenuItem(R.string.saint_yesterday);
        // With no download involved, the title and URL change as soon as the menu item is clicked.
        assertEquals("Santo del día:\t" + YESTERDAY, text(activity, R.id.sainttitle));
        assertEquals(saintUrl(YESTERDAY), shadowOf(page).getLastLoadedUrl());
    }

    private static String saintUrl(LocalDate day) {
        // The day goes into the query as yyyyMMdd.
        return "https://feed.evangelizo.org/v2/reader.php?date=" + day.format(DateTimeFormatter.BASIC_ISO_DATE) + "&type=saint&lang=SP";
    }

    @Test
    public void reflectionShowsTitleAuthorSourceAndText() throws IOException {
        // Tomorrow's title is removed before the screen starts, so the later visit to tomorrow
        // finds it missing.
        dropFromFeed("comment_t", TOMORROW);
        ReflectionActivity activity = start(ReflectionActivity.class);
        assertEquals("Reflexión del día:\t" + TODAY, text(activity, R.id.gospeltitle22));
        assertEquals(feedText("comment_t", TODAY), text(activity, R.id.gospeltitle2));
        // Author and source share one view, joined by ".\t".
        assertEquals(feedText("comment_a", TODAY) + ".\t" + feedText("comment_s", TODAY), text(activity, R.id.gospeltitle3));
        assertEquals(feedText("comment", TODAY), text(activity, R.id.textView6));

        shadowOf(activity).clickMenuItem(R.string.reflection_yesterday);
        runDownloads();
        // The day change replaces the text with that day's reply.
        assertEquals(feedText("comment", YESTERDAY), text(activity, R.id.textView6));

        // A missing title leaves the title empty, with no other reply in it.
        shadowOf(activity).clickMenuItem(R.string.reflection_tomorrow);
        runDownloads();
        assertEquals("", text(activity, R.id.gospeltitle2));
        assertEquals(feedText("comment", TOMORROW), text(activity, R.id.textView6));
    }

    @Test
    public void withoutNetworkEachScreenSaysSoAndRequestsNothing() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means the screens see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);

        assertTrue(text(start(GospelActivity.class), R.id.gospeltext).startsWith("No tiene conexión a Internet."));
        FeastOfDay feast = start(FeastOfDay.class);
        assertTrue(text(feast, R.id.gospeltext2).startsWith("No tiene conexión a Internet."));
        ReflectionActivity reflection = start(ReflectionActivity.class);
        assertTrue(text(reflection, R.id.textView6).startsWith("No tiene conexión a Internet."));
        WebView page = start(SaintOfTheDay.class).findViewById(R.id.sainofthedayttext);
        assertNull(shadowOf(page).getLastLoadedUrl());
        // Offline, the saint screen loads the message as page data instead of a URL.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("No tiene conexión a Internet."));
        // Nothing was queued, so the screens check the network before starting any download.
        assertTrue(downloads.isEmpty());

        // With nothing loaded, share only shows a toast.
        shadowOf(feast).clickMenuItem(R.id.action_share);
        // The two screens answer a share with nothing loaded with different toasts.
        assertEquals("No tiene conexión a Internet para compartir información", ShadowToast.getTextOfLatestToast());
        shadowOf(reflection).clickMenuItem(R.id.action_share);
        assertEquals("No tiene datos para compartir.", ShadowToast.getTextOfLatestToast());
        // No chooser started, so the share stopped at the toast.
        assertNull(shadowOf(reflection).getNextStartedActivity());
    }

    @Test
    public void nightModeFlipsTheTextColoursOnEachTap() {
        // These are the recoloured views of each screen; the first id gives the reference colour.
        int[][] views = {{R.id.gospeltitle, R.id.gospeltext}, {R.id.gospeltitle2, R.id.gospeltitle3, R.id.gospeltext2},
                {R.id.gospeltitle22, R.id.gospeltitle2, R.id.gospeltitle3, R.id.textView6}};
        Class<?>[] screens = {GospelActivity.class, FeastOfDay.class, ReflectionActivity.class};
        for (int s = 0; s < screens.length; s++) {
            Activity activity = start(screens[s].asSubclass(Activity.class));
            shadowOf(activity).clickMenuItem(R.string.nightmode);
            // After one tap every view must share this night colour; after a second tap every view
            // must differ from it.
            int night = ((TextView) activity.findViewById(views[s][0])).getCurrentTextColor();
            for (int id : views[s]) {
                assertEquals(night, ((TextView) activity.findViewById(id)).getCurrentTextColor());
            }
            shadowOf(activity).clickMenuItem(R.string.nightmode);
            for (int id : views[s]) {
                int day = ((TextView) activity.findViewById(id)).getCurrentTextColor();
                assertTrue(day != night);
            }
        }
    }

    @Test
    public void shareSendsTheTitleAndTheText() throws Exception {
        ComponentName sharer = new ComponentName("org.example.share", "org.example.share.Share");
        // A registered receiver of ACTION_SEND with text/plain gives the share chooser a target.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(sharer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("text/plain");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(sharer, filter);

        Class<?>[] screens = {FeastOfDay.class, ReflectionActivity.class};
        // Each pair holds the title view and the text view that share reads.
        int[][] views = {{R.id.gospeltitle3, R.id.gospeltext2}, {R.id.gospeltitle2, R.id.textView6}};
        for (int s = 0; s < screens.length; s++) {
            Activity activity = start(screens[s].asSubclass(Activity.class));
            shadowOf(activity).clickMenuItem(R.id.action_share);
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the SEND intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            String title = text(activity, views[s][0]);
            assertEquals(title, send.getStringExtra(Intent.EXTRA_SUBJECT));
            // The shared text is the title, a newline, then the body.
            assertEquals(title + "\n" + text(activity, views[s][1]), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void upGoesBackToTheMainScreen() {
        Class<?>[] screens = {FeastOfDay.class, SaintOfTheDay.class, ReflectionActivity.class, NoteActivity.class};
        for (Class<?> screen : screens) {
            Activity activity = start(screen.asSubclass(Activity.class));
            // android.R.id.home is the toolbar's up button on these screens.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(activity).getNextStartedActivity();
            assertEquals(GospelActivity.class.getName(), up.getComponent().getClassName());
            // FLAG_ACTIVITY_CLEAR_TOP brings back the main screen already open and closes the
            // screens above it, instead of starting another copy.
            assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }
}
