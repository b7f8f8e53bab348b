/*
 * Exercises the reader screens end to end inside the started app. ContentActivity builds a pager
 * of a timeline's stories from a story's JSON or a deep link, and its web pages call back through
 * PugpigBridgeService. Images open in ImageGalleryActivity, the share menu and the timeline bridge
 * start share and calendar intents, and App.startAudioPlayer drives AudioPlayerService. Activity
 * starts recorded against App's context are drained before each test, because that context
 * outlives the test that created it. Two shadows pass media session metadata to its controller for
 * the audio test.
 */
package com.altero.pugpigbolt.ui;

import static com.altero.pugpigbolt.Start.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Looper;
import android.provider.CalendarContract;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;
import androidx.viewpager.widget.ViewPager;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.Start;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.services.AudioPlayerService;
import com.altero.pugpigbolt.ui.views.ZoomableImageView;
import com.altero.pugpigbolt.ui.webview.PugpigBridgeService;
import com.altero.pugpigbolt.ui.webview.TimelineBridge;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The reader's jobs through the running app, against the content server stand-in: the story pager
 * and its page bridge, the image gallery, sharing and the calendar, and the audio service.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ReaderJobsTest {

    @Before
    public void startApp() throws Exception {
        // Start.launch runs once per sandbox and later tests reuse the ready app. The loop that
        // follows drops leftover starts queued by earlier tests, so nextStartedFromApp only sees
        // this test's.
        if (!App.isReady())
            Start.launch();
        while (nextStartedFromApp() != null) ;
    }

    private static Story story(String feedId, String id) {
        // Scans the loaded timeline for the id. A missing id fails the test with the id as the
        // message instead of passing null on.
        for (Story story : App.getTimelineByFeedId(feedId).getArticles())
            if (story.getId().equals(id))
                return story;
        throw new AssertionError(id);
    }

    private static ContentActivity reader(String json, String deepLink) {
        // SOURCE_SCREEN, JSON and DEEP_LINK are the extras ContentActivity reads. Either JSON or
        // DEEP_LINK may be null, and the tests use both cases.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentActivity.class)
                .putExtra(ContentActivity.SOURCE_SCREEN, "/Timeline")
                .putExtra(ContentActivity.JSON, json).putExtra(ContentActivity.DEEP_LINK, deepLink);
        // setup takes the activity through create, start, resume and visible, so its views exist
        // on return, although the pager's adapter may arrive later.
        return Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
    }

    /**
     * The next activity started from App's context (Share's). App keeps the context of the test
     * that started it, and activities started from a context are recorded by its thread.
     */
    private static Intent nextStartedFromApp() {
        // Robolectric records startActivity calls on the shadow of the main thread's
        // instrumentation, so that shadow is reached reflectively from App's base context.
        Object thread = ReflectionHelpers.getField(((ContextWrapper) App.getContext()).getBaseContext(), "mMainThread");
        Object instrumentation = ReflectionHelpers.callInstanceMethod(thread, "getInstrumentation");
        // Returns null once the queue is empty, which is what the drain loop in startApp stops on.
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(instrumentation), "getNextStartedActivity");
    }

    /** The reader's pager, once it has its pages. */
    private static ViewPager pager(ContentActivity content) throws InterruptedException {
        ViewPager pager = content.findViewById(R.id.viewpager);
        // The adapter is not yet set when setup returns, so waitFor polls until it exists.
        waitFor(() -> pager.getAdapter() != null);
        return pager;
    }

    /** The web view of the page the pager shows. */
    private static WebView currentPage(ContentActivity content) throws InterruptedException {
        ViewPager pager = pager(content);
        return ((Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView().findViewById(R.id.webview);
    }

    @Test
    public void readsAStoryOfItsTimelineThroughTheLocalServer() throws Exception {
        // Story s2 of feed top opens a pager over that feed's three stories, at index 1.
        ContentActivity content = reader(story("top", "s2").toString(), null);
        ViewPager pager = pager(content);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        WebView page = currentPage(content);
        String url = shadowOf(page).getLastLoadedUrl();
        // Pages load from the app's local base URL, with the feed id and story id forming the
        // path.
        assertEquals(App.getNoxyBaseUrl() + "/feeds/top/s2.html", url);
        // The \A delimiter makes next return the whole stream as one token, so the served page is
        // read in full.
        String served = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A").next();
        assertTrue(served.contains("<h1>Summer fair this weekend</h1>"));

        assertEquals("Save", shadowOf(content).getOptionsMenu().getItem(0).getTitle().toString());
        assertEquals("Share", shadowOf(content).getOptionsMenu().getItem(1).getTitle().toString());

        // once loaded: the reader's font size, then the gallery hook, and read after 3 s
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The reader's font size factor of 1.0 is written into the script as a percentage.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("fontSize = (1.000000*100) + '%'"));
        // Advancing the main looper by 3 s runs the delayed read marking and the gallery hook.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("pugpigBridgeService.openImageGallery"));
        assertEquals(View.GONE, ((View) page.getParent().getParent()).findViewById(R.id.loading_indicator).getVisibility());
        // The read mark is kept on the timeline in App, so later tests see s2 as read.
        assertTrue(App.getTimelineByFeedId("top").hasReadStory("s2"));
    }

    @Test
    public void opensADeepLinkAtItsStoryOrAsALinkAndFinishesWithNothingToShow() throws Exception {
        // A localhost story URL resolves to the same pager as the story's JSON: three stories,
        // with s2 at index 1.
        ContentActivity linked = reader(null, "https://localhost/feeds/top/s2.html");
        ViewPager pager = pager(linked);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(App.getNoxyBaseUrl() + "/feeds/top/s2.html", shadowOf(currentPage(linked)).getLastLoadedUrl());

        // a page that is no story is shown on its own
        ContentActivity page = reader(null, "https://localhost/about.html");
        assertEquals(1, pager(page).getAdapter().getCount());
        assertEquals(App.getNoxyBaseUrl() + "/about.html", shadowOf(currentPage(page)).getLastLoadedUrl());
        // its audio plays with no story
        ((PugpigBridgeService) shadowOf(currentPage(page)).getJavascriptInterface("pugpigBridgeService")).playAudio("{\"name\":\"About\",\"url\":\"https://localhost/audio/about.mp3\"}");
        // Even with no story, the audio request starts AudioPlayerService with the URL in
        // EXTRA_URI.
        assertEquals("https://localhost/audio/about.mp3", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getStringExtra(AudioPlayerService.EXTRA_URI));

        // the story's JSON wins over a deep link
        ContentActivity both = reader(story("top", "s1").toString(), "https://localhost/feeds/top/s2.html");
        assertEquals(App.getNoxyBaseUrl() + "/feeds/top/s1.html", shadowOf(currentPage(both)).getLastLoadedUrl());

        // With neither JSON nor a link there is nothing to page, so the activity finishes during
        // setup.
        assertTrue(reader(null, null).isFinishing());
    }

    @Test
    public void pageBridgeOpensTheGalleryAndPlaysAudio() throws Exception {
        ContentActivity content = reader(story("top", "s1").toString(), null);
        PugpigBridgeService bridge = (PugpigBridgeService) shadowOf(currentPage(content)).getJavascriptInterface("pugpigBridgeService");
        // Nobody is signed in at this point, so the bridge reports inactive.
        assertEquals("{\"state\":\"inactive\"}", bridge.authorisationStatus());

        String images = "[{\"imageUrl\":\"" + App.getNoxyBaseUrl() + "/images/photo.png\",\"caption\":\"A photo\"}]";
        // A non-empty array starts the gallery, with the JSON handed on unchanged.
        bridge.openImageGallery(images);
        Intent gallery = shadowOf(content).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(images, gallery.getStringExtra("IMAGE_GALLERY_JSON"));
        // An empty array starts nothing.
        bridge.openImageGallery("[]");
        assertNull(shadowOf(content).getNextStartedActivity());

        // An empty url is ignored and starts no service.
        bridge.playAudio("{\"name\":\"Reading\",\"url\":\"\"}");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        bridge.playAudio("{\"name\":\"Reading\",\"url\":\"https://localhost/audio/s1.mp3\"}");
        Intent audio = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("https://localhost/audio/s1.mp3", audio.getStringExtra(AudioPlayerService.EXTRA_URI));
        // The service also gets the current story's JSON, which rebuilds into a Story with the
        // same id.
        assertEquals("s1", new Story(audio.getStringExtra(AudioPlayerService.EXTRA_STORY)).getId());
    }

    @Test
    public void galleryShowsTheContentServersImagesFromTheDefaultOne() throws Exception {
        String photo = App.getNoxyBaseUrl() + "/images/photo.png";
        // Both images share one URL. The second is flagged isDefault, and the gallery opens at it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageGalleryActivity.class)
                .putExtra("IMAGE_GALLERY_JSON", "[{\"imageUrl\":\"" + photo + "\",\"caption\":\"First\"},"
                        + "{\"imageUrl\":\"" + photo + "\",\"caption\":\"Second\",\"copyright\":\"Ann Lee\",\"isDefault\":true}]");
        ImageGalleryActivity gallery = Robolectric.buildActivity(ImageGalleryActivity.class, intent).setup().get();
        ViewPager pager = gallery.findViewById(R.id.imagepager);
        assertEquals(2, pager.getAdapter().getCount());
        // Index 1 is the isDefault image, not the first one.
        assertEquals(1, pager.getCurrentItem());
        View page = ((Fragment) pager.getAdapter().instantiateItem(pager, 1)).getView();
        ZoomableImageView image = page.findViewById(R.id.gallery_image);
        // The image loads in the background and its view turns visible once loading finishes, so
        // the test waits for that.
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertTrue(image.getDrawable().getIntrinsicWidth() > 0);
        assertEquals("Second", ((TextView) page.findViewById(R.id.gallery_caption)).getText().toString());
        assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.gallery_copyright)).getText().toString());
        // After clearing, the drawable is still a BitmapDrawable with a null bitmap, which the
        // cast below relies on.
        image.setImageBitmap(null);
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());
    }

    @Test
    public void sharesAStoryAndAddsAnEventToTheCalendar() throws Exception {
        ContentActivity content = reader(story("top", "s1").toString(), null);
        // The share item goes through the options handler, as a tap would.
        content.onOptionsItemSelected(shadowOf(content).getOptionsMenu().findItem(R.id.menu_share));
        // Sharing starts a chooser from App's context, so the send intent is the chooser's
        // EXTRA_INTENT.
        Intent share = nextStartedFromApp().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Town opens new library", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the story's public URL, not the local one.
        assertEquals("https://localhost/feeds/top/s1.html", share.getStringExtra(Intent.EXTRA_TEXT));

        // the timeline page's bridge: only a story with a title and two dates is an event
        TabContainerActivity.setSelectedTabName("news");
        TabContainerActivity tabs = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // Idling lets the timeline page attach its bridge.
        shadowOf(Looper.getMainLooper()).idle();
        WebView timelinePage = tabs.findViewById(R.id.timeline_webview);
        TimelineBridge bridge = (TimelineBridge) shadowOf(timelinePage).getJavascriptInterface("bridge");
        bridge.addToCalendar(story("top", "s1").toString());
        // Nothing is queued for s1, so the next start belongs to s2 alone.
        assertNull(nextStartedFromApp());
        bridge.addToCalendar(story("top", "s2").toString());
        // The calendar intent is also wrapped in a chooser.
        Intent event = nextStartedFromApp().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, event.getAction());
        assertEquals("Summer fair this weekend", event.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Central Park", event.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("https://localhost/feeds/top/s2.html", event.getStringExtra("url"));
        // The begin time is compared as epoch milliseconds taken from the story's start date.
        assertEquals(1909558800000L, event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    /** Robolectric's media session doesn't hand its metadata to its controller; these do. */
    @Implements(MediaSession.class)
    public static class SessionWithMetadata extends ShadowMediaSession {
        /**
         * Static, so the controller shadow, a separate object, can read what a session last set.
         * It keeps its value across tests unless it is overwritten.
         */
        static MediaMetadata metadata;
        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Only stores the metadata; the rest of the session's behaviour stays with
            // ShadowMediaSession.
            SessionWithMetadata.metadata = metadata;
        }
    }

    @Implements(MediaController.class)
    public static class ControllerWithMetadata extends ShadowMediaController {
        @Implementation
        protected MediaMetadata getMetadata() {
            // Every controller returns the last metadata that any session set.
            return SessionWithMetadata.metadata;
        }
    }

    @Test
    @Config(shadows = {SessionWithMetadata.class, ControllerWithMetadata.class})
    public void audioServicePlaysTheUrlWithItsNotificationAndStops() throws Exception {
        String url = "https://localhost/audio/s2.mp3";
        // Registers a 60 s duration with no preparation delay for this URL, so the shadow player
        // can load it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // its metadata can't be read: it plays all the same
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(url), new IllegalArgumentException("unreadable"));
        // AsyncTasks run inline on the calling thread, so work the service hands off is done
        // before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created is collected, and the last one is the service's.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        View view = reader(story("top", "s2").toString(), null).findViewById(R.id.viewpager);
        NotificationManager notifications = App.getContext().getSystemService(NotificationManager.class);

        // With notifications disabled, startAudioPlayer starts no service, as the next assert
        // checks.
        shadowOf(notifications).setNotificationsEnabled(false);
        App.startAudioPlayer(view, story("top", "s2").getAugmentedStoryJsonObject(), "", url);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        shadowOf(notifications).setNotificationsEnabled(true);

        App.startAudioPlayer(view, story("top", "s2").getAugmentedStoryJsonObject(), "", url);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        ServiceController<AudioPlayerService> controller =
                Robolectric.buildService(AudioPlayerService.class, start).create().startCommand(0, 1);
        AudioPlayerService service = controller.get();
        // Idling runs the posted prepare and start.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(url), player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        String channel = service.getString(R.string.notification_channel_id);
        // The notification channel exists by the time the foreground notification is up.
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel(channel));
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The notification title is the story's headline.
        assertEquals("Summer fair this weekend", shown.extras.getCharSequence("android.title").toString());
        // Binding with the media browser action returns a binder, so media browser clients can
        // connect.
        assertNotNull("media browsers connect", service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));

        // paused, as when headphones come out, it offers play to a headset's play key
        service.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // The broadcast is delivered on the main looper, so idling applies the pause.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        MediaSessionCompat session = ReflectionHelpers.getField(service, "mediaSession");
        // Masking with ACTION_PLAY checks that play is among the allowed actions, whatever other
        // bits are set.
        assertEquals(PlaybackStateCompat.ACTION_PLAY, session.getController().getPlaybackState().getActions() & PlaybackStateCompat.ACTION_PLAY);

        // the same URL again doesn't restart it
        App.startAudioPlayer(view, story("top", "s2").getAugmentedStoryJsonObject(), "", url);
        // The service already holds this URL, so the request is dropped.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        App.stopAudioPlayer();
        Intent stop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Stopping sends ACTION_STOP to the running service instead of stopping it directly.
        assertEquals(AudioPlayerService.ACTION_STOP, stop.getAction());
        // The stop intent has to be delivered through the same controller to reach the running
        // service.
        controller.withIntent(stop).startCommand(0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // The static uri is cleared on destroy, so the same URL can play again in a later test.
        assertNull(AudioPlayerService.uri);
    }
}
