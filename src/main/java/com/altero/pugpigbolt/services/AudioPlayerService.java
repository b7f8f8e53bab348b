/*
 * Plays one audio source in a foreground service and exposes it through a media session, a
 * media-style notification and broadcast actions. An ACTION_START intent runs init. It clears
 * earlier state, reads the story, title and URI, builds the session and first notification, then
 * prepares a MediaPlayer asynchronously. onPrepared records the duration, starts a background
 * metadata read, registers the broadcast receiver and starts playback. Session callbacks,
 * notification buttons, audio focus changes and buffering events all go through playMedia,
 * pauseMedia and seekMediaTo, which update mediaState, publish the session playback state and
 * rebuild the notification. Completion, errors and stop requests call stopSelf, and release in
 * onDestroy tears everything down.
 */
package com.altero.pugpigbolt.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.Story;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * The service acts as its own listener for player info, preparation, completion and errors, which
 * init registers. It also receives audio focus changes, registered by
 * successfullyRetrievedAudioFocus.
 */
public class AudioPlayerService extends MediaBrowserServiceCompat implements MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioManager.OnAudioFocusChangeListener
{
    // -------------------------------------------------------------------------------------------

    public static Story
            story = null;

    /**
     * Shared as a static field together with story. init sets it from EXTRA_URI or the story's
     * source, the analytics calls pass it on, and release sets it back to null.
     */
    public static String
            uri = null;

    /**
     * Tags used for the media session and for log messages.
     */
    private static final String
            MEDIA_SESSION_TAG = "MEDIA_SESSION_TAG",
            ERROR_TAG = "AudioPlayerService Error:";

    // -------------------------------------------------------------------------------------------

    public static final String
            EXTRA_TITLE = "com.altero.pugpigbolt.services.MediaPlayerService.EXTRA_TITLE",
            EXTRA_URI   = "com.altero.pugpigbolt.services.MediaPlayerService.EXTRA_URI",
            EXTRA_STORY = "com.altero.pugpigbolt.services.MediaPlayerService.EXTRA_STORY",
            ACTION_START   = "com.altero.pugpigbolt.services.MediaPlayerService.ACTION_START",
            ACTION_STOP    = "com.altero.pugpigbolt.services.MediaPlayerService.ACTION_STOP";

    // -------------------------------------------------------------------------------------------

    private static final String
            id = App.getContext().getString(R.string.app_id),
            MEDIA_ACTION_PLAY           = id + ".services.MediaPlayerService.MEDIA_ACTION_PLAY",
            MEDIA_ACTION_PAUSE          = id + ".services.MediaPlayerService.MEDIA_ACTION_PAUSE",
            MEDIA_ACTION_SKIP_BACK      = id + ".services.MediaPlayerService.MEDIA_ACTION_SKIP_BACK",
            MEDIA_ACTION_SKIP_AHEAD     = id + ".services.MediaPlayerService.MEDIA_ACTION_SKIP_AHEAD",
            MEDIA_ACTION_STOP           = id + ".services.MediaPlayerService.MEDIA_ACTION_STOP";

    // -------------------------------------------------------------------------------------------

    private static final String
            CHANNEL_ID = App.getContext().getString(R.string.notification_channel_id);

    // -------------------------------------------------------------------------------------------

    private static final int SKIP_BY = 15000;

    // -------------------------------------------------------------------------------------------

    private int
            notificationId,
        mediaDuration = -1,
        mediaState = PlaybackStateCompat.STATE_NONE;

    /**
     * currentMediaActions is the action bitmask published by updateMediaSessionPlaybackState.
     * DEFAULT_ACTIONS holds stop only and is the base that every setMediaState call starts from.
     */
    private long
        currentMediaActions,
            DEFAULT_ACTIONS = PlaybackStateCompat.ACTION_STOP;

    /**
     * Display title put into the session metadata. It comes from the intent or the story and may
     * be replaced by the embedded title once the stream's metadata is read.
     */
    private String
            title;

    /**
     * Both stay null until onMetadataRetrieved finds non-empty tags in the stream.
     */
    private @Nullable String
            artist = null, album = null;

    /**
     * Set to the fallback drawable in initMediaSession. It is replaced only when the stream
     * carries an embedded picture that decodes.
     */
    private @Nullable Bitmap
            albumArt = null;

    /**
     * init replaces this with a fresh player each time, after release has reset, released and
     * nulled the previous one.
     */
    private MediaPlayer
            mediaPlayer = new MediaPlayer();

    /**
     * Created in initMediaSession. refreshMetaData, getNotificationBuilder and
     * updateMediaSessionPlaybackState all dereference it, so they depend on init having run first.
     */
    private @Nullable MediaSessionCompat
            mediaSession = null;

    /**
     * Holds the latest background metadata read, so that release can cancel it while it is pending
     * or running.
     */
    private @Nullable MetadataRetriever
            metadataRetriever = null;

    /**
     * The last built notification. showNotification does nothing while this is still null.
     */
    private @Nullable Notification
            notification = null;

    /**
     * Built once in onCreate. Each one broadcasts one of the MEDIA_ACTION strings back to
     * mediaReceiver.
     */
    private PendingIntent
            playPendingIntent, pausePendingIntent, skipBackPendingIntent, skipAheadPendingIntent, stopPendingIntent;

    // -------------------------------------------------------------------------------------------

        private @NonNull MediaSessionCompat.Callback
        mediaSessionCallback = new MediaSessionCompat.Callback()
        {
            @Override public void onPlay()
            {
                super.onPlay();
                playMedia();
            }

            @Override public void onPause()
            {
                super.onPause();
                pauseMedia();
            }

            @Override public void onStop()
            {
                super.onStop();
                // Dismissal is tracked before stopSelf, while uri and story still hold the current
                // values. release in onDestroy clears them afterwards.
                App.getAnalytics().trackAudioDismiss(uri, story);

                stopSelf();
            }

            @Override public void onSeekTo(long pos)
            {
                super.onSeekTo(pos);
                // The session gives the position as a long in milliseconds, but MediaPlayer.seekTo
                // takes an int.
                seekMediaTo((int) pos);
            }

            @Override public void onSkipToPrevious()
            {
                super.onSkipToPrevious();
                // Steps back 15000 ms from the current position. For example, at 40000 ms the
                // target is 25000 ms.
                seekMediaTo(mediaPlayer.getCurrentPosition() - SKIP_BY);
            }

                        // Same 15-second step back as onSkipToPrevious. The notification's
                        // skip-back button reaches this through mediaReceiver.
                        @Override public void onRewind()
                        {
                            super.onRewind();
                            seekMediaTo(mediaPlayer.getCurrentPosition() - SKIP_BY);
                        }

            @Override public void onSkipToNext()
            {
                super.onSkipToNext();
                // Steps forward 15000 ms. For example, at 40000 ms the target is 55000 ms.
                seekMediaTo(mediaPlayer.getCurrentPosition() + SKIP_BY);
            }

                        @Override public void onFastForward()
                        {
                            super.onFastForward();
                            // The skip-ahead notification button reaches this through
                            // mediaReceiver.
                            seekMediaTo(mediaPlayer.getCurrentPosition() + SKIP_BY);
                        }
        };

        private @NonNull BroadcastReceiver
        mediaReceiver = new BroadcastReceiver() {
            // Maps each broadcast to the matching session callback, so notification buttons and
            // session controls share one code path.
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // Intents without an action are ignored.
                if (action != null)
                {
                    // ACTION_AUDIO_BECOMING_NOISY is the system broadcast sent when audio output
                    // is about to move to the speaker, for example when headphones are unplugged.
                    // It is treated like a pause press.
                    if (action.equals(MEDIA_ACTION_PLAY))
                        mediaSessionCallback.onPlay();

                    else if (action.equals(MEDIA_ACTION_PAUSE) || action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY))
                        mediaSessionCallback.onPause();

                    else if (action.equals(MEDIA_ACTION_SKIP_BACK))
                        mediaSessionCallback.onRewind();

                    else if (action.equals(MEDIA_ACTION_SKIP_AHEAD))
                        mediaSessionCallback.onFastForward();

                    else if (action.equals(MEDIA_ACTION_STOP))
                        mediaSessionCallback.onStop();
                }
            }
        };

    // -------------------------------------------------------------------------------------------

        @Override public void onCreate() {
            // Creates the notification ID and the five pending intents once per service instance.
            // Later inits reuse them.
            super.onCreate();

            // Casting the time in milliseconds to int keeps only the low 32 bits. This gives an
            // arbitrary per-instance ID, which can be negative.
            notificationId = (int) System.currentTimeMillis();

            // All five intents share request code 0 but have different actions, so each is a
            // distinct PendingIntent.
            playPendingIntent = getPendingMediaIntent(MEDIA_ACTION_PLAY);
            pausePendingIntent = getPendingMediaIntent(MEDIA_ACTION_PAUSE);
            skipBackPendingIntent = getPendingMediaIntent(MEDIA_ACTION_SKIP_BACK);
            skipAheadPendingIntent = getPendingMediaIntent(MEDIA_ACTION_SKIP_AHEAD);
            stopPendingIntent = getPendingMediaIntent(MEDIA_ACTION_STOP);
        }

        @Override public int onStartCommand(Intent intent, int flags, int startId) {

            // ACTION_START rebuilds everything and ACTION_STOP stops this start ID. Any other
            // action, such as a media button intent, falls through to handleIntent below.
            if (intent != null && intent.getAction() != null) {
                switch (intent.getAction())
                {
                    case ACTION_START:
                        init(intent);
                        break;

                    case ACTION_STOP:
                        stopSelf(startId);
                        break;
                }
            }

            // Runs after init so the freshly built notification puts the service in the
            // foreground. If nothing has been built yet, it does nothing.
            showNotification();

            // For ACTION_MEDIA_BUTTON intents, the library passes the key event to the session's
            // controller, which ends up in the callback above.
            MediaButtonReceiver.handleIntent(mediaSession, intent);
            return super.onStartCommand(intent, flags, startId);
        }

        /**
         * Resets any earlier playback, loads the new source and prepares it asynchronously.
         * Playback itself starts later, in onPrepared.
         */
        private void init(Intent intent) {

            // release comes first. It nulls story, title and uri, frees the old player and
            // session, and leaves the foreground, so the values read below start from a clean
            // slate.
            release();

            String storyString = intent.getStringExtra(EXTRA_STORY);
            // A missing or empty story extra leaves story null, because release has just cleared
            // it.
            if (!TextUtils.isEmpty(storyString))
                story = new Story(storyString);

            title = intent.getStringExtra(EXTRA_TITLE);
            // A missing title falls back to the story's title. uri below falls back to the story's
            // source in the same way.
            if (TextUtils.isEmpty(title)) title = story.getTitle();

            uri = intent.getStringExtra(EXTRA_URI);
            if (TextUtils.isEmpty(uri)) uri = story.getSource();

            // The session must exist before initNotification, because building the notification
            // reads the session's metadata and token.
            initMediaSession();
            // mediaState is STATE_NONE after release, so this first notification shows the
            // progress icon and no action buttons.
            initNotification();

            // stopSelf only requests the stop, so the rest of init still runs.
            if (uri == null) stopSelf();
            // Publishes a playback state whose only action is stop, since the duration is still -1
            // and the state is neither playing nor paused.
            setMediaState(PlaybackStateCompat.STATE_NONE);

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // A partial wake lock keeps the CPU running during playback with the screen off. It
            // needs the WAKE_LOCK permission.
            mediaPlayer.setWakeMode(App.getContext(), PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setVolume(1.0f, 1.0f);

            try {
                mediaPlayer.setDataSource(uri);
                // prepareAsync returns at once. onPrepared or onError follows later on the
                // callback thread.
                mediaPlayer.prepareAsync();
            }
            catch (IOException | RuntimeException e) {
                // A bad URI or an illegal player state is logged and ends the service instead of
                // propagating.
                App.getLog().w("%s %s", ERROR_TAG, e.toString());
                stopSelf();
            }
        }

            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                // getDuration returns -1 when no duration is available, such as for a live stream.
                // Throughout this class, -1 turns off seeking, the skip buttons and position
                // reporting.
                mediaDuration = this.mediaPlayer.getDuration();

                // Puts the duration into the session metadata before the slower embedded-metadata
                // read starts.
                refreshMetaData();
                retrieveMetadataAsync();
                // Registered only now that mediaDuration is known, because the filter includes the
                // skip actions only for media of known length.
                startMediaReceiver();

                playMedia();
            }

        // -------------------------------------------------------------------------------------------

            private void initMediaSession() {
                // Builds the session with the fallback artwork and the current title, attaches the
                // callback and activates it.
                ComponentName mediaButtonReceiver = new ComponentName(App.getContext(), MediaButtonReceiver.class);

                mediaSession = new MediaSessionCompat(App.getContext(), MEDIA_SESSION_TAG, mediaButtonReceiver, null);

                // Fallback artwork shown until the stream provides its own, or for good if it
                // never does.
                albumArt = BitmapFactory.decodeResource(getResources(), R.drawable.fallback_audio_image);

                refreshMetaData();

                // From here on, transport controls from controllers and the notification reach
                // mediaSessionCallback.
                mediaSession.setCallback(mediaSessionCallback);

                // ----

                Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                mediaButtonIntent.setClass(this, MediaButtonReceiver.class);

                // An explicit broadcast to MediaButtonReceiver with request code 0, registered as
                // the session's media button target.
                PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(this, 0, mediaButtonIntent, 0);
                mediaSession.setMediaButtonReceiver(mediaPendingIntent);

                // The session must be active to receive media button events.
                mediaSession.setActive(true);
            }

            /**
             * Replaces the whole metadata object each time, putting null artist, album or artwork
             * as they are. Before onPrepared, the duration entry is -1.
             */
            private void refreshMetaData() {
                mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                        .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                        .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mediaDuration)
                        .build());
            }

            private void startMediaReceiver() {
                IntentFilter filter = new IntentFilter();
                filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                filter.addAction(MEDIA_ACTION_PLAY);
                filter.addAction(MEDIA_ACTION_PAUSE);
                filter.addAction(MEDIA_ACTION_STOP);

                // Skip actions are left out of the filter for media of unknown duration, so skip
                // broadcasts never reach the receiver then.
                if (mediaDuration != -1) {
                    filter.addAction(MEDIA_ACTION_SKIP_BACK);
                    filter.addAction(MEDIA_ACTION_SKIP_AHEAD);
                }

                registerReceiver(mediaReceiver, filter);
            }

        // -------------------------------------------------------------------------------------------

            private void initNotification() {

                // Notification channels exist only from Android O. Creating a channel whose ID
                // already exists does not add a second one, so repeated init calls are fine.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    if (notificationManager != null) notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID, NotificationManager.IMPORTANCE_LOW));
                }

                buildNotification();
            }

            /**
             * Picks the buttons, small icon and compact view from mediaState, then posts the
             * result. Buttons are added in the order skip back, play/pause, skip ahead, so the
             * compact indices {0, 1, 2} cover all three. Without a known duration only play/pause
             * is added, and {0} points at it.
             */
            private void buildNotification() {
                NotificationCompat.Builder notificationBuilder = getNotificationBuilder();

                switch (mediaState) {

                    // No buttons while preparing. The animated progress drawable serves as the
                    // small icon.
                    case PlaybackStateCompat.STATE_NONE:
                        notificationBuilder
                                .setSmallIcon(R.drawable.circular_progress_animation)
                                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle().setMediaSession(mediaSession.getSessionToken()));
                        break;

                    // While playing, the middle button sends the pause broadcast.
                    case PlaybackStateCompat.STATE_PLAYING:
                        if (mediaDuration != -1)
                            notificationBuilder.addAction(R.drawable.skip_15_seconds_back, "skip_back", skipBackPendingIntent);
                        notificationBuilder.addAction(android.R.drawable.ic_media_pause, "pause_play", pausePendingIntent);
                        if (mediaDuration != -1)
                            notificationBuilder.addAction(R.drawable.skip_15_seconds_ahead, "skip_forward", skipAheadPendingIntent);

                        notificationBuilder
                                .setSmallIcon(R.drawable.notification_icon)
                                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(mediaDuration != -1 ? new int[]{0, 1, 2} : new int[]{0})
                                        .setMediaSession(mediaSession.getSessionToken()));

                        break;

                    // While paused, the middle button shows the play icon and sends the play
                    // broadcast.
                    case PlaybackStateCompat.STATE_PAUSED:
                        if (mediaDuration != -1)
                            notificationBuilder.addAction(R.drawable.skip_15_seconds_back, "skip_back", skipBackPendingIntent);
                        notificationBuilder.addAction(android.R.drawable.ic_media_play, "pause_play", playPendingIntent);
                        if (mediaDuration != -1)
                            notificationBuilder.addAction(R.drawable.skip_15_seconds_ahead, "skip_forward", skipAheadPendingIntent);

                        notificationBuilder
                                .setSmallIcon(R.drawable.notification_icon)
                                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(mediaDuration != -1 ? new int[]{0, 1, 2} : new int[]{0})
                                        .setMediaSession(mediaSession.getSessionToken()));

                        break;

                    // While buffering, the small icon is the animated progress drawable and the
                    // middle button carries playPendingIntent.
                    case PlaybackStateCompat.STATE_BUFFERING:
                        if (mediaDuration != -1)
                            notificationBuilder.addAction(R.drawable.skip_15_seconds_back, "skip_back", skipBackPendingIntent);
                        notificationBuilder.addAction(android.R.drawable.ic_media_pause, "pause_play", playPendingIntent);
                        if (mediaDuration != -1)
                            notificationBuilder.addAction(R.drawable.skip_15_seconds_ahead, "skip_forward", skipAheadPendingIntent);

                        notificationBuilder
                                .setSmallIcon(R.drawable.circular_progress_animation)
                                .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                                        .setShowActionsInCompactView(mediaDuration != -1 ? new int[]{0, 1, 2} : new int[]{0})
                                        .setMediaSession(mediaSession.getSessionToken()));

                        break;
                }

                // ----

                notification = notificationBuilder.build();
                // Calling startForeground again with the same ID replaces the visible
                // notification.
                showNotification();
            }

                private void showNotification() {
                    if (notification != null) {
                        startForeground(notificationId, notification);
                    }
                }

                /**
                 * Title, subtitle, description and large icon come from the session metadata's
                 * description. refreshMetaData must therefore run before a rebuild for new values
                 * to appear.
                 */
                private NotificationCompat.Builder getNotificationBuilder() {
                    final MediaControllerCompat controller = mediaSession.getController();
                    final MediaDescriptionCompat description = controller.getMetadata().getDescription();

                    // The channel ID must match the one created in initNotification.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplication(), CHANNEL_ID);

                    // The delete intent means swiping the notification away broadcasts
                    // MEDIA_ACTION_STOP, which leads to onStop.
                    builder.setContentTitle(description.getTitle())
                            .setContentText(description.getSubtitle())
                            .setSubText(description.getDescription())
                            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                            .setContentIntent(controller.getSessionActivity())
                            .setDeleteIntent(stopPendingIntent)
                            .setLargeIcon(description.getIconBitmap())
                            .setShowWhen(false);

                    return builder;
                }

                /**
                 * Creates an implicit broadcast for the given action with request code 0.
                 * FLAG_UPDATE_CURRENT is used unless the action equals ACTION_STOP. None of the
                 * MEDIA_ACTION strings passed from onCreate equals ACTION_STOP, so all five get
                 * the flag.
                 */
                private PendingIntent getPendingMediaIntent(String action) {
                    Intent intent = new Intent(action);
                    return PendingIntent.getBroadcast(this, 0, intent, action.equals(ACTION_STOP) ? 0 : PendingIntent.FLAG_UPDATE_CURRENT);
                }

            // -------------------------------------------------------------------------------------------

            private void retrieveMetadataAsync() {
                // Each call creates a new task, because an AsyncTask can execute only once. The
                // task captures the current uri.
                metadataRetriever = new MetadataRetriever(uri);
                metadataRetriever.execute();
            }
                /**
                 * Runs on the main thread from onPostExecute. Each tag replaces the current value
                 * only when it is non-empty. For example, a stream with an artist tag but no title
                 * keeps the intent's title and gains the artist.
                 */
                private void onMetadataRetrieved(@NonNull MediaMetadataRetriever retriever) {

                    String
                            title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE),
                            artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
                            album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);

                    // getEmbeddedPicture returns null when the stream has no artwork.
                    // decodeByteArray also returns null for bytes it cannot decode, and either
                    // null keeps the current art.
                    byte[] imageByteArray = retriever.getEmbeddedPicture();
                    Bitmap bitmap = imageByteArray != null ? BitmapFactory.decodeByteArray(imageByteArray, 0, imageByteArray.length) : null;

                    this.title = TextUtils.isEmpty(title) ? this.title : title;
                    this.artist = TextUtils.isEmpty(artist) ? this.artist : artist;
                    this.album = TextUtils.isEmpty(album) ? this.album : album;
                    this.albumArt = bitmap == null ? albumArt : bitmap;

                    // Metadata is refreshed before the notification is rebuilt, because the
                    // builder reads the title and art back from the session.
                    refreshMetaData();
                    buildNotification();
                    releaseRetriever(retriever);
                }

                /**
                 * MediaMetadataRetriever.release declares IOException on newer API levels. The
                 * exception is swallowed because the retriever is discarded either way.
                 */
                private void releaseRetriever(MediaMetadataRetriever retriever) {
                    try {
                        retriever.release();
                    }
                    catch (IOException ignored) {
                    }
                }

        // -------------------------------------------------------------------------------------------

            private void playMedia() {
                // Playback starts only when audio focus is granted. Otherwise state, player and
                // notification stay as they were.
                if (successfullyRetrievedAudioFocus()) {
                    // The state is set before start, so the published playback state already
                    // reports playing with speed 1.
                    setMediaState(PlaybackStateCompat.STATE_PLAYING);

                    // ----

                    App.getAnalytics().trackAudioPlay(uri, story);

                    mediaPlayer.start();
                    buildNotification();
                }
            }

            private void pauseMedia() {
                // Acts only while playing. Any other state, including buffering, is left
                // unchanged.
                if (mediaState == PlaybackStateCompat.STATE_PLAYING) {
                    setMediaState(PlaybackStateCompat.STATE_PAUSED);

                    // ----

                    App.getAnalytics().trackAudioPause(uri, story);

                    mediaPlayer.pause();
                    buildNotification();
                }
            }

            private void seekMediaTo(int position) {
                // Skipped when the duration is unknown or the player is already at the target.
                // Only the session playback state is refreshed, because the notification's buttons
                // do not depend on position.
                if (mediaDuration != -1 && mediaPlayer.getCurrentPosition() != position) {
                    mediaPlayer.seekTo(position);
                    updateMediaSessionPlaybackState();
                }
            }

            /**
             * Pauses the player explicitly and records STATE_BUFFERING. That state is what tells
             * onMediaBufferingEnd to resume.
             */
            private void onMediaBufferingStart() {
                if (mediaState == PlaybackStateCompat.STATE_PLAYING) {
                    setMediaState(PlaybackStateCompat.STATE_BUFFERING);

                    mediaPlayer.pause();
                    buildNotification();
                }
            }

            private void onMediaBufferingEnd() {
                // Playback resumes only if buffering paused it, so not after the user paused in the
                // meantime, nor before the player is prepared.
                if (mediaState == PlaybackStateCompat.STATE_BUFFERING) {
                    setMediaState(PlaybackStateCompat.STATE_PLAYING);

                    mediaPlayer.start();
                    buildNotification();
                }
            }

        // -------------------------------------------------------------------------------------------

            private void setMediaState(int mediaState) {
                // Rebuilds the action mask from scratch. Stop is always included. Seek,
                // fast-forward and rewind are added only for a known duration. Play, pause and
                // play/pause are added only while playing or paused. For example, a 300000 ms file
                // that is playing gets all seven actions, while a buffering live stream gets stop
                // only.
                this.mediaState = mediaState;
                currentMediaActions = DEFAULT_ACTIONS;

                if (mediaDuration != -1)
                    currentMediaActions |=
                            PlaybackStateCompat.ACTION_SEEK_TO |
                            PlaybackStateCompat.ACTION_FAST_FORWARD |
                            PlaybackStateCompat.ACTION_REWIND;

                if (this.mediaState == PlaybackStateCompat.STATE_PLAYING || this.mediaState == PlaybackStateCompat.STATE_PAUSED)
                    currentMediaActions |=
                                PlaybackStateCompat.ACTION_PLAY_PAUSE |
                                PlaybackStateCompat.ACTION_PLAY |
                                PlaybackStateCompat.ACTION_PAUSE;

                updateMediaSessionPlaybackState();
            }

            /**
             * The position is reported only for a known duration, otherwise
             * PLAYBACK_POSITION_UNKNOWN. The speed is 1 while playing and 0 otherwise, so
             * controllers advance the position only during playback.
             */
            private void updateMediaSessionPlaybackState() {
                PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
                builder.setActions(currentMediaActions);
                builder.setState(mediaState, mediaDuration != -1 ? mediaPlayer.getCurrentPosition() : PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, mediaState == PlaybackStateCompat.STATE_PLAYING ? 1 : 0);
                mediaSession.setPlaybackState(builder.build());
            }

        // -------------------------------------------------------------------------------------------

            private boolean successfullyRetrievedAudioFocus() {
                // Requests lasting focus on the music stream with the service as listener. A
                // missing AudioManager and a denied request both count as failure.
                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                return audioManager != null && audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
            }

            /**
             * Lasting and transient loss both go through pauseMedia. Regaining focus resumes only
             * from the paused state and restores full volume after ducking. Ducking lowers the
             * volume to 30% without pausing.
             */
            @Override public void onAudioFocusChange(int focusChange)
            {
                switch (focusChange)
                {
                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        pauseMedia();
                        break;

                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (mediaPlayer != null) {
                            if (mediaState == PlaybackStateCompat.STATE_PAUSED) playMedia();
                            mediaPlayer.setVolume(1.0f, 1.0f);
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (mediaPlayer != null) mediaPlayer.setVolume(0.3f, 0.3f);
                        break;
                }
            }

        // -------------------------------------------------------------------------------------------

            @Override public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {

                // Only buffering start and end are handled. Returning false reports the info as
                // not handled.
                switch (what)
                {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        onMediaBufferingStart();
                        break;

                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        onMediaBufferingEnd();
                        break;
                }

                return false;
            }

            /**
             * The end of the media stops the service, and onDestroy then runs release.
             */
            @Override public void onCompletion(MediaPlayer mediaPlayer) {
                stopSelf();
            }

        // -------------------------------------------------------------------------------------------

            private void release()
            {
                // Returns the service to its state before init. It clears the static and instance
                // fields and leaves the foreground, removing the notification. It also frees the
                // player and session, cancels a pending or running metadata read, gives up audio
                // focus and unregisters the receiver. It is called from both init and onDestroy,
                // so it has to handle a service that was never started.
                story = null;

                title = uri = artist = album = null;
                stopForeground(true);

                // Reset before the next init, so the first notification and session actions treat
                // the new media as having an unknown duration.
                mediaDuration = -1;
                mediaState = PlaybackStateCompat.STATE_NONE;
                currentMediaActions = DEFAULT_ACTIONS;

                if (mediaPlayer != null)
                {
                    // reset before release returns the player to its idle state before its
                    // resources are freed.
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }

                if (mediaSession != null) mediaSession.release();

                // A task that has already finished stays in the field. Its retriever was released
                // by onMetadataRetrieved or inside doInBackground.
                if (metadataRetriever != null)
                {
                    AsyncTask.Status status = metadataRetriever.getStatus();

                    if (status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING)
                    {
                        metadataRetriever.cancel(true);
                        metadataRetriever = null;
                    }
                }

                AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                if (audioManager != null) audioManager.abandonAudioFocus(this);

                // The receiver is registered only in onPrepared, so there may be nothing to
                // unregister. The IllegalArgumentException thrown in that case is logged at debug
                // level.
                try
                {
                    unregisterReceiver(mediaReceiver);
                }
                catch (IllegalArgumentException e)
                {
                    App.getLog().d(ERROR_TAG + " " + e.getLocalizedMessage());
                }
            }

        /**
         * Logs known error codes with the extra code, then stops. Returning false means
         * MediaPlayer also calls onCompletion, which calls stopSelf again.
         */
        @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {

            switch (what)
            {
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    App.getLog().d("%s %s %d", ERROR_TAG, "NOT VALID FOR PROGRESSIVE PLAYBACK", extra);
                    break;

                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    App.getLog().d("%s %s %d", ERROR_TAG, "SERVER DIED", extra);
                    break;

                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    App.getLog().d("%s %s %d", ERROR_TAG, "UNKNOWN", extra);
                    break;
            }

            // ----

            stopSelf();
            return false;
        }

    // -------------------------------------------------------------------------------------------

        @Override public void onDestroy() {
            // All teardown goes through release, whichever path led to the stop.
            super.onDestroy();

            release();
        }

        @Override public IBinder onBind(Intent intent)
        {
            // Delegates to the base class, which answers MediaBrowser connections.
            return super.onBind(intent);
        }

    // -------------------------------------------------------------------------------------------

        @Nullable @Override public MediaBrowserServiceCompat.BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
            // Only this app's own package gets a root. Any other caller gets null, which refuses
            // its connection.
            return TextUtils.equals(clientPackageName, getPackageName())
                    ? new BrowserRoot(getString(R.string.app_name), null)
                    : null;
        }

        @Override public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
            // There is no media tree to browse, so null is sent as the result.
            result.sendResult(null);
        }

    // -------------------------------------------------------------------------------------------

        // Reads title, artist, album and embedded artwork off the main thread
        private class MetadataRetriever extends AsyncTask<Object, Object, MediaMetadataRetriever>
        {
            /**
             * Kept from construction, so the background read uses the URI of the init that started
             * it, even if a later init changes the static uri.
             */
            private String
                    dataSourceUri;

            // ----

            private MetadataRetriever(String dataSourceUri)
            {
                this.dataSourceUri = dataSourceUri;
            }

            /**
             * Runs on a worker thread. The source is opened with an empty header map. On success
             * the retriever is returned still open and is released later, on the main thread, in
             * onMetadataRetrieved.
             */
            @Override protected MediaMetadataRetriever doInBackground(Object... objects) {
                if (!isCancelled())
                {
                    MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
                    try {
                        metadataRetriever.setDataSource(dataSourceUri, new HashMap<String, String>());
                    }
                    catch (RuntimeException e) {
                        // An unreadable source keeps the current metadata.
                        releaseRetriever(metadataRetriever);
                        return null;
                    }

                    return metadataRetriever;
                }

                return null;
            }

            /**
             * Runs on the main thread. A cancelled task or a failed read (null) leaves the current
             * metadata as it is.
             */
            @Override protected void onPostExecute(MediaMetadataRetriever metadataRetriever) {
                if (!isCancelled()) {
                    if (metadataRetriever != null) onMetadataRetrieved(metadataRetriever);
                }
            }
        }

    // -------------------------------------------------------------------------------------------

}
