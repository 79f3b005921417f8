/*
 * Shows a song's lyrics as lines stacked around the view's vertical middle, with the current line
 * drawn in red. init looks for the .lrc file under the STORE directory. When the file is missing,
 * init writes the supplied lyric text there on a worker thread and then loads it through handler1.
 * updateIndex moves the highlighted line from a playback time, and onDraw paints from it. The
 * current index, lyric and position are static, so every instance shares them.
 */
package com.jalvonex.oularapp.lyric;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jalvonex.oularapp.data.DT;
import com.jalvonex.oularapp.data.DataAccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

public class LyricView extends TextView {
	/**
	 * -1 means no sentence matches the current time, which makes onDraw stop after filling the
	 * background.
	 */
	public static int index = 0;
	private Paint mPaint;
	private Paint mPathPaint;
	private float middleY;
	private float middleX;
	private int mY;
	private List<Sentence> list;
	private static Lyric mLyric;
	/**
	 * Vertical gap in pixels between drawn lines.
	 */
	private final static int DY = 50;
	private static long m_curPos = 0;
	DataAccess dataAccess;

	public LyricView(Context context) {
		super(context);
		dataAccess = new DataAccess(context);
	}

	public LyricView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dataAccess = new DataAccess(context);
	}

	public LyricView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dataAccess = new DataAccess(context);
	}

	public void init(String songname, String singer,String songlrc) {
		Isinger = singer;
		Isongname = songname;
		Isonglrc = songlrc;
		setFocusable(true);
		// The path is STORE + "List/" + "singer - songname.lrc". showLRC and saveObject build the
		// same name, so the three must stay in step.
		File file = new File(dataAccess.getString("STORE") + "List/"
				+ singer + " - " + songname + ".lrc");
		if (file.exists()) {
			showLRC(songname, singer);
		} else {
			searchLRC(songname, singer);
		}
	}
	private String Isinger;
	private String Isonglrc;
	private String Isongname;
	public String test="test";
	private void searchLRC(final String songname, final String singer) {
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				DT.log(Isonglrc);
				// Runs off the UI thread. The empty message then brings showLRC back to the thread
				// handler1 was created on, since a Handler made with no arguments binds to that
				// thread's Looper.
				saveObject(Isonglrc, singer + " - " + songname);
				handler1.sendEmptyMessage(0);
			}
		}).start();
	}




	private Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showLRC(Isongname, Isinger);
		}
	};

	private void showLRC(String songname, String singer) {
		PlayListItem pli = new PlayListItem(singer + " - " + songname,
				dataAccess.getString("STORE") + "albumsong/"+ singer + " - " + songname + ".mp3", 0, true);
		File file = new File(dataAccess.getString("STORE") + "List/" + singer + " - " + songname + ".lrc");
		// Nothing is set up when the file is absent, so list and the paints keep their previous
		// values.
		if (file.exists()){
			DT.log("file exits");
			mLyric = new Lyric(file, pli);
			list = mLyric.list;
			mPaint = new Paint();
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(22);
			mPaint.setColor(0xff000000);
			mPaint.setTypeface(Typeface.SERIF);
		
			mPathPaint = new Paint();
			mPathPaint.setAntiAlias(true);
			mPathPaint.setColor(0xffff0000);
			mPathPaint.setTextSize(22);
			mPathPaint.setTypeface(Typeface.SANS_SERIF);
		}
	}

	public void saveObject(Object object, String name) {
		
		try {
			FileOutputStream f_out = new FileOutputStream(dataAccess.getString("STORE") + "List/" + name + ".lrc");

			// ObjectOutputStream writes Java serialization bytes, so the .lrc file holds a
			// serialized String rather than plain lyric text.
			ObjectOutputStream objectStream = new ObjectOutputStream(f_out);

			objectStream.writeObject(object);

			objectStream.flush();
			objectStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.drawColor(0x0EFEFFFF);
		final Paint paint = this.mPaint;
		final Paint pathPaint = this.mPathPaint;
		try {
			paint.setTextAlign(Paint.Align.CENTER);
			if (index == -1) {
				return;
			}
			pathPaint.setTextAlign(Paint.Align.CENTER);
			// With a height of 400, middleY is 200. The current line sits at 200, up to four
			// earlier lines at 150, 100, 50 and 0, and up to four later lines at 250 through 400.
			// A line is skipped once its y leaves the range 0 to the height.
			canvas.drawText(list.get(index).getContent(), middleX, middleY, pathPaint);
			float tempY = middleY;
			for (int i = index - 1; i >= 0; i--) {
				tempY = tempY - DY;
				if (tempY < 0) {
					break;
				}
				canvas.drawText(list.get(i).getContent(), middleX, tempY, paint);
			}
			tempY = middleY;
			for (int i = index + 1; i < list.size(); i++) {
				tempY = tempY + DY;
				if (tempY > mY) {
					break;
				}
				canvas.drawText(list.get(i).getContent(), middleX, tempY, paint);
			}
		} catch (Exception e) {
			return;
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);
		// Stores the height and centre so onDraw can place the current line at the middle.
		mY = h;
		middleX = w * 0.5f;
		middleY = h * 0.5f;
	}

	private Sentence sen;
	private long currentDunringTime;

	public long updateIndex(long time) {
		try {
			// Sets the shared index but does not invalidate the view, so the new line shows on the
			// next draw.
			index = mLyric.getNowSentenceIndex(time);
			m_curPos = time;
			if (index == -1) {
				return -1;
			}
			sen = list.get(index);
			currentDunringTime = sen.getDuring();
		} catch (Exception e) {
			// Returns 0 on any failure, for example when no lyric has been loaded yet. Otherwise
			// the result is the current sentence's duration.
			return 0;
		}
		return currentDunringTime;
	}
	
	float distanceX;

	public float mTouchHistoryY;

	private Boolean flipper = true;

	static float originY;
	static float orginX = 0;
	static int originIndex = 0;
	static long originPosition = 0;
	static long newPosition = 0;
	static int lastChangedIndex = -1;


}
