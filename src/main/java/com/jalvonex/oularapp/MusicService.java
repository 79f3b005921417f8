/*
 * Plays songs from a list handed in by start intents through one MediaPlayer, and reports its
 * state to listeners by broadcasts (update, resumemusic, currentTime, duration). onStart reads the
 * list, position, album and song count. With service_flag 0 it loads and prepares a song, then it
 * applies the op extra (play, pause or seek). When a song completes, nextOne picks the next
 * position by the stored play mode and resolves its address on a worker thread, and
 * handler_service then loads, prepares and starts it. The song list and the shuffle history are
 * static, and phone call states pause and resume playback.
 */
package com.jalvonex.oularapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.jalvonex.oularapp.api.API;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.data.DataSet;
import com.jalvonex.oularapp.javabean.MusicUrl;
import com.jalvonex.oularapp.javabean.SongAlbum;
import com.jalvonex.sax.SAXMain;

import java.util.ArrayList;

public class MusicService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * Count of shuffle picks made in the current round, and the next free slot of randomIDs.
     */
    public static int randomNum = 0;
    /**
     * Positions already played in the current shuffle round; havePlayed scans it, and a new round
     * fills it with -1.
     */
    public static int[] randomIDs = null;
    /**
     * Number of songs in the list; it bounds loop-all wrapping and the range of shuffle picks.
     */
    private int sumsong;
    private MediaPlayer mp = null;
    private Handler handler = null;
    public static ArrayList<SongAlbum> dataArray;
    public static ArrayList<SongAlbum> dataArray_new;
    private int currentTime;
    private int duration;
    /**
     * Read from each start intent: 0 loads a song before op is applied, and any other value only
     * applies op.
     */
    private int service_flag;
    /**
     * Index into dataArray of the current song; start intents set it and nextOne moves it.
     */
    private int position;
    private int stop_service = 0;
    /**
     * Position of the loaded song, compared with the intent's position to tell a kept song from a
     * new one; 10000 makes the first intent with a smaller position take the load branch.
     */
    private int id = 10000;
    private int sumsong1;
    private int albumid;
    private int current_albumid;
    /**
     * Album of the loaded song, paired with id in that same-song test.
     */
    private int loaded_albumid;
    /**
     * Sent in the notification's bundle; set by the music_modid broadcast or by the first start
     * intent that carries it.
     */
    private int modId;
    /**
     * 0 before any load, 1 when the same song was kept, 2 when a new song was loaded, 999 after a
     * failed prepare; sent to listeners in update broadcasts.
     */
    private int isFirst = 0;
    public boolean start_music, resume_music = false, first_music;
    private DataAccess dataAccess = null;
    String url;
    String setup_uri;
    MusicUrl musicurl;
    String saveSongName;
    String playlink;

    /**
     * Receives message 0 from nextOne's worker thread once musicurl is resolved, then loads and
     * starts that song on the thread that created the service.
     */
    private Handler handler_service = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (musicurl != null) {
                setup_uri = musicurl.audioplaylink;

                try {
                    // The player still holds the finished song, so it is reset before a new data
                    // source can be set.
                    mp.reset();
                    mp.setDataSource(setup_uri);
                } catch (Exception e) {
                    showDialog();
                }
                // Cancels the pending position tick left over from the finished song.
                handler.removeMessages(1);
                setup();
                init();
                play();
                // Tells listeners which song now plays, with both start_music and first_music
                // true.
                Intent intent2 = new Intent();
                first_music = true;
                start_music = true;
                intent2.setAction("com.jalvonex.oularapp.update");
                intent2.putExtra("position", position);
                intent2.putExtra("albumid", albumid);
                intent2.putExtra("first_music", first_music);
                intent2.putExtra("start_music", start_music);
                intent2.putExtra("isFirst", isFirst);
                MusicService.this.sendBroadcast(intent2);

            } else {
                showDialog();
            }
        };
    };


    /**
     * Keeps the album id sent with the albumid broadcast in current_albumid.
     */
    protected BroadcastReceiver albumIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.oularapp.jalvonex.albumid")) {
                current_albumid = intent.getIntExtra("music_albumid", 0);
            }
        }
    };

    protected BroadcastReceiver modIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction()
                    .equals("com.jalvonex.oularapp.music_modid")) {
                modId = intent.getIntExtra("mod_ID", 0);
            }
        }
    };

    /**
     * Copies the broadcast play mode into the shared DataSet.loop_flag.
     */
    protected BroadcastReceiver playModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    "com.jalvonex.oularapp.music_play_mode")) {
                DataSet.loop_flag = intent.getIntExtra("playmode", 0);
            }
        }
    };

    private NotificationManager nMgr;

    @Override
    public void onCreate() {
        super.onCreate();
        // Source of the stored play_mode, STORE and MUSIC_LINK values read later.
        dataAccess = new DataAccess(this);
        if (mp != null) {
            mp.reset();
            mp.release();
            mp = null;
        }

        mp = new MediaPlayer();

        // The completion of each song drives auto-advance through onCompletion.
        mp.setOnCompletionListener(this);

        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // TeleListener pauses playback while the phone rings or a call is active, and plays again
        // on idle.
        mTelephonyMgr.listen(new TeleListener(),
                PhoneStateListener.LISTEN_CALL_STATE);
        register_board();
    }

    /**
     * Registers the three receivers that onDestroy unregisters, then sends an update broadcast; at
     * creation it carries the defaults (position 0, album 0, both flags false, isFirst 0).
     */
    private void register_board() {
        IntentFilter filter4 = new IntentFilter();
        filter4.addAction("com.jalvonex.oularapp.music_modid");
        registerReceiver(modIdReceiver, filter4);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.oularapp.jalvonex.albumid");
        registerReceiver(albumIdReceiver, filter1);

        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.jalvonex.oularapp.music_play_mode");
        registerReceiver(playModeReceiver, filter2);
        Intent intent2 = new Intent();
        intent2.setAction("com.jalvonex.oularapp.update");
        intent2.putExtra("position", position);
        intent2.putExtra("albumid", albumid);
        intent2.putExtra("first_music", first_music);
        intent2.putExtra("start_music", start_music);
        intent2.putExtra("isFirst", isFirst);
        MusicService.this.sendBroadcast(intent2);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // These unregister calls pair with the registrations in register_board; unregistering a
        // receiver that was never registered throws.
        unregisterReceiver(albumIdReceiver);

        unregisterReceiver(playModeReceiver);

        unregisterReceiver(modIdReceiver);

        DT.log("Service destroy!");

        if (mp != null) {
            mp.stop();
            mp = null;
        }

        if (handler != null) {
            handler.removeMessages(1);
            handler = null;
        }

        if (stop_service == 1 && mp != null)
            mp.stop();

        stopSelf();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        // The list is rebuilt on every start intent and is filled only from the dataarray extra.
        MusicService.dataArray = new ArrayList<SongAlbum>();

        service_flag = intent.getIntExtra("service_flag", 0);

        position = intent.getIntExtra("position", 0);
        stop_service = intent.getIntExtra("stop_Service", 0);

        MusicService.dataArray_new = intent.getParcelableArrayListExtra(
                "dataarray");
        albumid = intent.getIntExtra("albumid", 0);
        // modId is taken from the intent only while still 0. Once the intent or the music_modid
        // broadcast has set it, later intents leave it alone.
        if (modId == 0)
            modId = intent.getIntExtra("modId", 0);

        if (MusicService.dataArray_new != null) {
            MusicService.dataArray = MusicService.dataArray_new;
        }

        sumsong1 = intent.getIntExtra("sumsong", 0);
        // A song count of 0 keeps the previous count. Any nonzero count replaces the shuffle
        // history with a new array, and the next shuffle pick starts a new round.
        if (sumsong1 != 0) {
            sumsong = sumsong1;
            randomIDs = new int[sumsong];
            randomNum = sumsong;
        }

        if (service_flag == 0) {

            // Same song of the same album: keep playing it
            if ((id == position) && (albumid == loaded_albumid)) {
                try {
                    // Tells listeners to resume, since the loaded song carries on.
                    sendPendingMusic();
                    url = intent.getStringExtra("song_uri");
                    if (url != null)
                        mp.setDataSource(url);
                } catch (Exception e) {

                }
                isFirst = 1;
            } else {
                id = position;
                loaded_albumid = albumid;
                try {
                    // Resets the player before it takes the new song's address.
                    mp.reset();
                    url = intent.getStringExtra("song_uri");

                    mp.setDataSource(url);
                } catch (Exception e) {
                    showDialog();
                }
                isFirst = 2;
            }

            showNotification(1);
            // setup prepares the song and broadcasts its duration, and init creates the tick
            // handler once. Loading alone does not start playback: the intent must also carry op
            // 1.
            setup();
            init();
            Intent intent1 = new Intent();
            intent1.setAction("com.jalvonex.oularapp.update");
            intent1.putExtra("albumid", albumid);
            intent1.putExtra("position", position);
            intent1.putExtra("isFirst", isFirst);
            MusicService.this.sendBroadcast(intent1);
        }

        // op 1 starts only a player that is not playing, and 2 pauses only a playing one. 4 seeks
        // to the progress extra in milliseconds. -1 (op absent) and any other value do nothing.
        int op = intent.getIntExtra("op", -1);
        switch (op) {
        case 1:
            if (!mp.isPlaying())
                play();
            break;
        case 2:
            if (mp.isPlaying())
                pause();
            break;
        case 4:
            // A missing progress extra reads as 0 and seeks to the start.
            currentTime = intent.getExtras().getInt("progress");
            mp.seekTo(currentTime);
            break;
        default:
            break;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void play() {
        if (mp != null) {
            mp.start();
            start_music = true;
        }
    }

    private void pause() {
        if (mp != null) {
            mp.pause();
        }
    }

    /**
     * Stops the player, then prepares it again so it can be started later, rewinds to 0 and ends
     * the position ticks.
     */
    private void stop() {
        if (mp != null) {
            mp.stop();
            try {
                mp.prepare();
                mp.seekTo(0);
            } catch (Exception e) {
                showDialog();
            }
            handler.removeMessages(1);
        }
    }

    private void init() {
        // Every tick reuses this one Intent object and overwrites its currentTime extra.
        final Intent intent = new Intent();
        intent.setAction("com.jalvonex.oularapp.currentTime");

        if (handler == null) {
            // Broadcasts the playback position once a second
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);

                    // Each tick reschedules itself, so once onPrepared starts the loop it runs
                    // until message 1 is removed.
                    if (msg.what == 1) {
                        currentTime = mp.getCurrentPosition();
                        intent.putExtra("currentTime", currentTime);
                        sendBroadcast(intent);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            };
        }
    }

    /**
     * Prepares synchronously unless the same song is kept (isFirst 1), playing or paused, then
     * sends the duration in milliseconds.
     */
    private void setup() {
        duration = 0;
        try {
            if (!mp.isPlaying() && isFirst != 1) {
                mp.prepare();
            }
            // Starts the once-a-second position broadcasts when the player reports that it is
            // prepared.
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mplayer) {
                    handler.sendEmptyMessage(1);
                }
            });

            mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int arg1, int arg2) {
                    if (mp != null)
                        mp.reset();
                    // Returning false makes MediaPlayer also call onCompletion, so an error moves
                    // on to the next song, unless this song failed to prepare.
                    return false;
                }

            });

        } catch (Exception ie) {
            // When prepare fails, the player is stopped, the service asks to stop and the user
            // gets a toast. isFirst 999 then makes onCompletion ignore this song.
            mp.stop();
            stopSelf();
            showDialog_new();

            isFirst = 999;
        }

        // The notification and the duration broadcast are sent even after a failed prepare.
        showNotification(1);

        Intent intent = new Intent();
        duration = mp.getDuration();
        intent.putExtra("duration", duration);
        intent.setAction("com.jalvonex.oularapp.duration");
        sendBroadcast(intent);
    }

    private void nextOne() {
        isFirst = 2;
        // Reads the stored play_mode, not DataSet.loop_flag, which playModeReceiver sets.
        switch (dataAccess.getInt("play_mode", 0)) {
        case DataSet.LOOP_ALL:
            // Loop-all wraps around: with 5 songs, position 4 goes to 0 and position 2 goes to 3.
            // A position at or beyond sumsong stays unchanged.
            if (position == sumsong - 1)
                position = 0;
            else if (position < sumsong - 1)
                position++;
            break;
        case DataSet.LOOP_RANDOM:
            // Shuffle: -1 means no pick is left, so stop() rewinds the player and nothing new is
            // loaded.
            int i = getRandomPostion(true);

            if (i == -1) {
                stop();
                return;
            } else {
                position = i;
            }

        // Any other mode keeps the position, so the same song is fetched and played again.
        default:
            break;
        }
        // Marks the new position as loaded, so a later start intent for it counts as the same
        // song.
        id = position;


        // The address lookup may go over the network, so it runs off the main thread and hands off
        // to handler_service.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SongAlbum songalbum1 = MusicService.dataArray.get(position);
                String audioId = songalbum1.getAudioid();
                String songName = songalbum1.getAudioname();
                String Singer = songalbum1.getAudioartist();
                saveSongName = songalbum1.getAudioid();
                String musicurl_url;
                // Prefer a locally stored copy of the song
                if (API.checkFile(saveSongName)) {
                    musicurl = new MusicUrl();
                    musicurl.audioplaylink = dataAccess.getString("STORE")
                            + "albumsong/" + saveSongName;

                } else {
                    playlink = songalbum1.getAudioplaylink();
                    // Artist, title and link are URL-encoded; audioId is appended as it is.
                    musicurl_url = dataAccess.getString("MUSIC_LINK")
                            + "&artist=" + Uri.encode(Singer) + "&title=" + Uri.encode(songName)
                            + "&link=" + Uri.encode(playlink) + "&id=" + audioId;
                    // A null result reaches handler_service as a null musicurl.
                    musicurl = SAXMain.readMusicUrl_url(musicurl_url);

                }
                handler_service.sendEmptyMessage(0);
            }
        }).start();
    }

    /**
     * id serves as both the notification id and the PendingIntent request code. Callers pass 1, so
     * each call replaces the same notification.
     */
    private void showNotification(final int id) {
        if (nMgr == null)
            nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String Singer = dataArray.get(position).getAudioartist();
        String title = dataArray.get(position).getAudioname();

        String info = Singer + "n";

        // Every notification also sends the resume broadcast.
        sendPendingMusic();

        Notification notifi = new Notification(R.drawable.icon, title,
                System.currentTimeMillis());

        // FLAG_NO_CLEAR keeps the user from clearing the notification.
        notifi.flags = Notification.FLAG_NO_CLEAR;

        title = dataArray.get(position).getAudioname();

        // A tap opens MusicPlayer for the current position, with the favorite key m_ plus the
        // audio id, and with modId.
        Intent intent = new Intent(this, MusicPlayer.class);
        Bundle bundle = new Bundle();
        bundle.putString("fav_id", "m_" + dataArray.get(position).getAudioid());
        bundle.putInt("id", position);
        bundle.putInt("type", DataSet.TYPE_MUSIC);
        bundle.putString("idtype", "audioid");
        bundle.putInt("modId", modId);
        bundle.putString("info", info);
        intent.putExtras(bundle);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap always opens the current song.
        PendingIntent pIntent = PendingIntent.getActivity(this, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notifi.setLatestEventInfo(this, title, title + "-" + Singer, pIntent);
        nMgr.notify(id, notifi);
    }



    /**
     * Records the current position as played and picks an unplayed one. Once every song has
     * played, loopAll clears the history to -1 and starts a new round from the current song.
     * Without loopAll, or with a single song, it returns -1. With 3 songs, two picks record
     * history and the third call resets it.
     */
    private int getRandomPostion(boolean loopAll) {
        int ret = -1;
        // randomNum < sumsong - 1 means the round still has room for another pick.
        if (randomNum < sumsong - 1) {
            randomIDs[randomNum] = position;
            ret = findRandomSound(sumsong);
            randomNum++;
        } else if (loopAll && sumsong > 1) {
            randomNum = 0;
            for (int i = 0; i < sumsong; i++) {
                randomIDs[i] = -1;
            }

            randomIDs[randomNum] = position;
            ret = findRandomSound(sumsong);
            randomNum++;
        }
        return ret;
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        // A song that failed to prepare (isFirst 999) also completes through the errors its player
        // reports; it stops there instead of loading another song.
        if (isFirst == 999)
            return;
        try {
            nextOne();
        } catch (Exception e) {
            DT.loge(e.toString());
        }
    }

    /**
     * Draws uniformly from 0 to end - 1 and draws again while the pick is found in randomIDs.
     */
    public int findRandomSound(int end) {
        int ret = (int) (Math.random() * end);

        while (havePlayed(ret, end)) {
            ret = (int) (Math.random() * end);
        }
        return ret;
    }

    /**
     * Linear scan of the first num entries of randomIDs; -1 entries never match a position.
     */
    public boolean havePlayed(int position, int num) {
        boolean ret = false;
        for (int i = 0; i < num; i++) {
            if (position == randomIDs[i]) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void sendPendingMusic() {
        Intent intent2 = new Intent();
        intent2.setAction("com.jalvonex.oularapp.resumemusic");

        resume_music = true;
        intent2.putExtra("resume_music", resume_music);
        MusicService.this.sendBroadcast(intent2);

    }

    /**
     * Returning to idle calls play() whatever state the player was in before the call.
     */
    class TeleListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                play();
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                pause();
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                pause();
                break;
            default:
                break;
            }
        }
    }

    private void showDialog() {
    }

    private void showDialog_new() {
        // Shows the user a toast saying this song cannot be played.
        DT.showToast(this, "Sorry,此首歌不能正常播放,您可选择其他歌曲试听~~");
    }
}
