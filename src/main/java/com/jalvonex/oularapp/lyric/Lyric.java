/*
 * Builds a time-sorted sentence list from a serialised lyric string: the constructor reads the
 * string, init pulls out time tags and text using parseTime and addSentences, then merges equal
 * start times and fills in end times. getNowSentenceIndex scans the finished list. A failure while
 * reading or parsing is only printed, so the list may be empty or partly filled.
 */
package com.jalvonex.oularapp.lyric;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 一首歌的歌词。文件里是用ObjectOutputStream写入的字符串(见LyricView.saveObject),
 * 内容为LRC格式的"[mm:ss.xx]歌词", 换行已被替换成空格, 所以所有标签可能在同一行。
 */
public class Lyric {
	/**
	 * 最后一句歌词没有下一句作为结束时间, 显示这么长(毫秒)
	 */
	private static final long LAST_DURING = 5000;
	private static final Pattern TIME_TAG = Pattern
			.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?\\]");
	/**
	 * Removes ID tags such as [ar:...] before time tags are searched; the key must be letters, so
	 * a time tag like [01:02] never matches.
	 */
	private static final Pattern INFO_TAG = Pattern
			.compile("\\[[a-zA-Z]+:[^\\]]*\\]");

	public List<Sentence> list = new ArrayList<Sentence>();
	private PlayListItem info;

	public Lyric(File file, PlayListItem info) {
		this.info = info;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file)) {
				// 文件在共享存储里, 只读字符串(字符串不用解析类), 其他类一概不读
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException {
					throw new InvalidClassException(desc.getName(), "not a lyric");
				}
			};
			// A String needs no class resolution and is read; any other object makes resolveClass
			// throw, and the catch leaves the list empty.
			String content = (String) in.readObject();
			in.close();
			init(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(String content) {
		if (content == null) {
			return;
		}
		content = INFO_TAG.matcher(content).replaceAll("");
		Matcher m = TIME_TAG.matcher(content);
		List<Long> times = new ArrayList<Long>();
		// textStart stays -1 until the first time tag, so any text before that tag is dropped.
		int textStart = -1;
		while (m.find()) {
			// Tags with no text between them pile up in times and share the next text; for
			// example, [00:10][00:40]Hi gives two sentences "Hi", at 10000 and at 40000.
			if (textStart >= 0 && m.start() > textStart) {
				addSentences(times, content.substring(textStart, m.start()));
				times.clear();
			}
			times.add(parseTime(m));
			textStart = m.end();
		}
		if (textStart >= 0) {
			addSentences(times, content.substring(textStart));
		}
		if (list.isEmpty()) {
			return;
		}
		Collections.sort(list, new Comparator<Sentence>() {
			public int compare(Sentence s1, Sentence s2) {
				return s1.fromTime < s2.fromTime ? -1 : (s1.fromTime == s2.fromTime ? 0 : 1);
			}
		});
		// 同一时间的几句合成一句, 保证每句的时长大于0
		for (int i = list.size() - 1; i > 0; i--) {
			// Walks from the end so that removing index i never shifts an entry still to be
			// visited; equal runs fold leftwards, e.g. A, B and C at one time become "A B C" in
			// their sorted order.
			Sentence before = list.get(i - 1);
			Sentence sen = list.get(i);
			if (before.fromTime == sen.fromTime) {
				before.content = before.content + " " + sen.content;
				list.remove(i);
			}
		}
		// 第一句之前显示歌曲名称
		if (list.get(0).fromTime > 0) {
			// info must be non-null here; the title sentence at 0 fills the gap until the first
			// lyric.
			list.add(0, new Sentence(info.getName(), 0));
		}
		for (int i = 0; i < list.size() - 1; i++) {
			list.get(i).toTime = list.get(i + 1).fromTime;
		}
		Sentence last = list.get(list.size() - 1);
		last.toTime = last.fromTime + LAST_DURING;
	}

	private void addSentences(List<Long> times, String text) {
		text = text.trim();
		for (Long time : times) {
			list.add(new Sentence(text, time));
		}
	}

	/**
	 * Scales the fraction to milliseconds by its digit count: "5" becomes 500, "45" becomes 450
	 * and "4567" becomes 456, so [01:02.45] gives (60 + 2) * 1000 + 450 = 62450.
	 */
	private long parseTime(Matcher m) {
		long minute = Long.parseLong(m.group(1));
		long second = Long.parseLong(m.group(2));
		long millis = 0;
		String fraction = m.group(3);
		if (fraction != null) {
			millis = Long.parseLong(fraction);
			for (int i = fraction.length(); i < 3; i++) {
				millis = millis * 10;
			}
			for (int i = fraction.length(); i > 3; i--) {
				millis = millis / 10;
			}
		}
		return (minute * 60 + second) * 1000 + millis;
	}

	/**
	 * 返回时间t(毫秒)时应显示的那句歌词的下标, 没有时返回-1
	 */
	public int getNowSentenceIndex(long t) {
		// Ranges are half-open, from fromTime up to but not including toTime; -1 comes back for an
		// empty list, a negative t, or t at or past the last start plus LAST_DURING.
		for (int i = 0; i < list.size(); i++) {
			Sentence sen = list.get(i);
			if (t >= sen.fromTime && t < sen.toTime) {
				return i;
			}
		}
		return -1;
	}
}
