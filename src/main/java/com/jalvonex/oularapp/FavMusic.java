/*
 * Plays one song file stored on the device and shows its title, singer, cover art, elapsed time
 * and a seek bar. onCreate reads the intent extras in init, which builds the file path, and starts
 * playMusic only if that file exists. A worker thread prepares and starts the MediaPlayer, then
 * posts message 1 (ready) or 2 (failed) to the handler h. On message 1 the handler starts a ticker
 * thread that posts message 0 once a second while isRunning is true. The player, isRunning and the
 * views are shared between these threads, and all view updates go through h.
 */
package com.jalvonex.oularapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.jalvonex.oularapp.api.AppProgressDialog;
import com.jalvonex.oularapp.app_10024.R;
import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.javabean.SongAlbum;

import java.io.File;
import java.util.List;

public class FavMusic extends Activity 
{
    boolean IsPlayed = true;
    private TextView songname,songname1;
    private String songName;
    private String Singer;
    
    private ImageView albumcover;
    private TextView singer;
    private Button backBtn;
    private DataAccess dataAccess;
    private SeekBar seekbar; // 拖动条 
    private TextView playtime;
    private TextView durationTime;
    private ImageButton playButton;

    private MediaPlayer mediaPlayer;
    
    /**
     * Loop condition for the ticker thread. Message 1 sets it true, while the back button and
     * message 2 set it false to end the loop.
     */
    private boolean isRunning = true;
    /**
     * Starts false because playMusic begins playback on its own, so the first tap on the play
     * button pauses.
     */
    private boolean isPaused = false;
    private String SongPath="";
    List<SongAlbum> dataArray;//歌曲
    
    Boolean Issongexist = false;

    /**
     * Built on the main thread, so each case runs there and may touch views: 0 is a ticker tick, 1
     * means the player is prepared and started, 2 means setup failed.
     */
    private Handler h = new Handler() {
        public void handleMessage(Message msg) 
        {
        	
            switch (msg.what)
            {
                // Both values come from the player's position in milliseconds; for example 75000
                // shows as 01:15 and moves the seek bar to 75000.
                case 0:
                    try {

                        // 设置已播放时间
                        playtime.setText(toTime(mediaPlayer.getCurrentPosition()));

                        // 设置拖动条位置
                        seekbar.setProgress(mediaPlayer.getCurrentPosition());
                    }
                    catch (Exception e)
                    {
                    }
                    break;
                // The seek bar's scale is set to the track length in milliseconds, so it matches
                // positions passed to seekTo and setProgress.
                case 1:
                	isRunning = true;
                    AppProgressDialog.cancel();
                	try {
                        // 设置进度条的最大刻度为文件的长度
                        seekbar.setMax(mediaPlayer.getDuration());
                        
                        durationTime.setText(toTime(mediaPlayer.getDuration()));
                        
                    } catch (Exception e) {
                    }
                	// Only posts messages and sleeps, leaving view work to case 0; an exception
                	// such as an interrupt ends the loop silently.
                	Runnable r = new Runnable() 
                    {
            	        public void run()
            	        {
            	            try {
    	            	            while (isRunning)
    	            	            {
    	            	                h.sendEmptyMessage(0);
    	            	                Thread.sleep(1000);
    	            	            }
            	            }
            	            catch (Exception e)
            	            {
            	            }
            	        }
                    };
                    new Thread(r).start();  
                	break;
                // Failure shows a toast and closes the screen; clearing isRunning ends a ticker if
                // one is running.
                case 2:
                	AppProgressDialog.cancel();
                	isRunning = false;
                	DT.showToast(FavMusic.this, getResources().getString(R.string.music_error));
                	FavMusic.this.finish();
                	break;
            }
        };
    };
    
    // 定义播放键
    View.OnClickListener playBtnlistener = new View.OnClickListener() 
    {
        // Flips isPaused and swaps the button image: the pause image while playing, the play image
        // while paused.
        public void onClick(View arg0) 
        {
        	// 如果没有播放
            if (isPaused == false)
            {
                isPaused = true;
                
                playButton.setBackgroundResource(R.drawable.play);
                mediaPlayer.pause();
            } 
            else 
            {
                isPaused = false;
                playButton.setBackgroundResource(R.drawable.pause);  
                mediaPlayer.start();
            }
        }
    };
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        MobclickAgent.onError(this);
        dataAccess = new DataAccess(this);
        setContentView(R.layout.favmusicplayer);
        
        // 创建MediaPlayer对象
        mediaPlayer = new MediaPlayer();

        // findViews must run before init, because init writes to the text and image views; init
        // must run before the file check, because it sets SongPath.
        findViews();// 找到控件
        setListeners();
        init();
                
        File f = new File(SongPath);
        // If the file is missing, a toast is shown and the screen stays open with nothing playing.
        if (f.exists())
        	playMusic(SongPath);
        else
        	DT.showToast(FavMusic.this, getResources().getString(R.string.file_not_exits));

        backBtn.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
               onBackPressed();
            }
        });

        // 定义播放键
        playButton.setOnClickListener(playBtnlistener);
        
        // 定义拖拽进度条事件
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() 
        {
            public void onStopTrackingTouch(SeekBar seekBar) 
            {

            }
  
            public void onStartTrackingTouch(SeekBar seekBar) 
            {

            }
  
            public void onProgressChanged(SeekBar seekBar, int progress,
                    boolean fromUser)
            {
                // The ticker's setProgress calls also land here with fromUser false; without this
                // check every tick would seek the player to its own position.
                if(fromUser)
                {
                    // 当进度条改变时，将音频文件指向相应的位置
                    mediaPlayer.seekTo(progress);
                    playtime.setText(toTime(progress));
                }
            }
         });
    }
    
    private void setListeners()
    {
        
    }
    
    /**
     * 找到页面所有组件
     */
    private void findViews(){
        
        backBtn = (Button)findViewById(R.id.favbtn_back);  
		songname = (TextView)findViewById(R.id.favmusic_songname);
		singer = (TextView)findViewById(R.id.favmusic_singer);
		songname1 = (TextView)findViewById(R.id.favmusic_songname1);
		albumcover = (ImageView)findViewById(R.id.favmusic_albumn_cover);
        this.seekbar = (SeekBar) this.findViewById(R.id.favmusic_seekbar);
        this.playtime = (TextView) this.findViewById(R.id.favmusic_playtime);
        this.durationTime = (TextView) this.findViewById(R.id.favmusic_duration);
        this.playButton = (ImageButton) this.findViewById(R.id.favmusic_playButton);     
    }
    
    /**
     * prepare() blocks until the file is ready, so the player is set up on a new thread while a
     * progress dialog is shown. The dialog is closed by handler case 1 or 2.
     */
    private void playMusic(final String strPath)   
    {
      AppProgressDialog.show(FavMusic.this);
      Thread t1 = new Thread(new Runnable(){  
          public void run()
          {
             try
             {
                 //设置一个Audio文件到MediaPlayer对象中
              	mediaPlayer.setDataSource(strPath);
              	//  让MediaPlayer对象准备
              	mediaPlayer.prepare();
              	//开始播放
              	mediaPlayer.start();
              	h.sendEmptyMessage(1);
             }
             catch(Exception e)
             {
            	 e.printStackTrace();
            	 h.sendEmptyMessage(2);
             }
          }
       });
       t1.start();
       
       // Seeking to 0 and starting again makes the track loop until the screen closes.
       mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() 
       {
                public void onCompletion(MediaPlayer arg0)
                {
                    // 音频播放完后重新回到起始位置开始播放
                	mediaPlayer.seekTo(0);
                    mediaPlayer.start();
                }
            });
    }
    
    /**
     * Converts milliseconds to mm:ss. For 3723000 ms, minute = 62 and second = 3; minute %= 60
     * then gives 2, so the result is 02:03 and whole hours are not shown.
     */
    public String toTime(int time)
    {

        int minute = time / 1000 / 60;
        int second = time / 1000 % 60;
        minute %= 60;
        return String.format("%02d:%02d", minute, second);
    }

    @Override
    public void onBackPressed() 
    {
     // Setting this first ends the ticker loop after its current one-second sleep.
     isRunning = false;
     if (mediaPlayer.isPlaying())
     {
         mediaPlayer.stop();
         mediaPlayer.release();
     }
   finish();
    }
    
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Expects extras "title", "url", "left" and "icon"; a missing extras bundle fails at the first
     * getString. "url" is a file name relative to the folder under the STORE setting: with STORE
     * "/sdcard/app/" and url "a.mp3" the path is /sdcard/app/albumsong/a.mp3. "icon" is a local
     * image file path.
     */
    private void init()
    {
    	Intent in = getIntent();
		Bundle bundle = in.getExtras();
		songName=bundle.getString("title");
		SongPath=bundle.getString("url");
		Singer=bundle.getString("left");
		songname.setText(songName);
		songname1.setText(songName);
		singer.setText(Singer);  
		SongPath = dataAccess.getString("STORE") + "albumsong/"  + SongPath;
		albumcover.setImageBitmap(BitmapFactory.decodeFile(bundle.getString("icon")));
    }
}
