/*
 * Replaces smiley names in text with inline pictures. init builds the parser once per process. It
 * pairs each name in the default_smiley_name string array with the drawable at the same index and
 * compiles one regex that matches any of the names. addSmileySpans then lays an ImageSpan over
 * each match. getInstance returns null until init has run.
 */
package com.jalvonex.oularapp.api;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.jalvonex.oularapp.app_10024.R;

/**
 * Turns smiley names such as [哈哈] in a text into their pictures.
 */
public class SmileyParser {
	private static SmileyParser instance;
	private static final int[] SMILEY_RES_IDS = { R.drawable.smilea_org, R.drawable.hearta_org,
			R.drawable.heia_org, R.drawable.sada_org, R.drawable.sleepya_org, R.drawable.christree_org,
			R.drawable.clock_org, R.drawable.fuyun_org, R.drawable.gza_org, R.drawable.k_org,
			R.drawable.lazu_org, R.drawable.mb_org, R.drawable.music_org, R.drawable.o_org,
			R.drawable.shoutao_org, R.drawable.sk_org, R.drawable.weijin_org,
			R.drawable.wennuanmaozi_org, R.drawable.ye_org };

	private Context context;
	private HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>();
	private Pattern pattern;

	private SmileyParser(Context context) {
		this.context = context;
		String[] names = context.getResources().getStringArray(R.array.default_smiley_name);
		StringBuilder regex = new StringBuilder();
		// Names and drawables are paired by index. If the arrays differ in length, the extra
		// entries of the longer one are ignored.
		for (int i = 0; i < names.length && i < SMILEY_RES_IDS.length; i++) {
			smileyToRes.put(names[i], SMILEY_RES_IDS[i]);
			if (regex.length() > 0) {
				regex.append('|');
			}
			// Pattern.quote makes bracketed names such as [哈哈] match literally instead of as
			// character classes.
			regex.append(Pattern.quote(names[i]));
		}
		pattern = Pattern.compile(regex.toString());
	}

	public static void init(Context context) {
		if (instance == null) {
			// The application context is stored, so the parser does not keep the calling activity
			// alive.
			instance = new SmileyParser(context.getApplicationContext());
		}
	}

	public static SmileyParser getInstance() {
		return instance;
	}

	public CharSequence addSmileySpans(CharSequence text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Every match is a key in smileyToRes, because the regex was built from the same
			// names.
			int resId = smileyToRes.get(matcher.group());
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image span.
			builder.setSpan(new ImageSpan(context, resId), matcher.start(), matcher.end(),
					SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
