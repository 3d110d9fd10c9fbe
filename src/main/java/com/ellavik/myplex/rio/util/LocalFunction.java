/*
 * Helpers for the UI layer: they set up the shared image loader, format schedule dates using day
 * and month names taken from a Param, and resolve scanned QR text. getQRMapping picks the mapping
 * whose url is a prefix of the scanned text. extractId then splits the rest into an id and an
 * extra part, returned in a map under the ID and EXTRA keys. The date helpers expect "yyyy-MM-dd
 * HH:mm:ss" strings and use the current time when a string does not parse.
 */
package com.ellavik.myplex.rio.util;

import android.content.Context;
import android.util.Log;

import com.ellavik.myplex.rio.object.QRMapping;
import com.ellavik.myplex.rio.share.Param;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class LocalFunction {
	
	/**
	 * Keys of the map that extractId returns.
	 */
	public static final String ID = "id";
	public static final String EXTRA = "extra";
	
	/**
	 * Must run once before images are loaded through ImageLoader.getInstance(), which needs init
	 * first; it sets a 2 MB LRU memory cache holding one size per image, and a disk cache of 50 MB
	 * and at most 100 files.
	 */
	public static void initImageLoaderConfiguration(Context c) {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c)
												.denyCacheImageMultipleSizesInMemory()
												.memoryCache( new LruMemoryCache(2 * 1024 * 1024) )
												.memoryCacheSize(2 * 1024 * 1024)
												.diskCacheSize(50 * 1024 * 1024)
												.diskCacheFileCount(100)
				
												.build();
		ImageLoader.getInstance().init(config);
	}
	
	/**
	 * Each later check overwrites the result, so expired_date wins over end_date, which wins over
	 * start_date, except that an end still to come keeps a start still to come. "0000-00-00 00:00:00"
	 * means unset. If all three are unset the result is null,
	 * and a null argument throws.
	 */
	public static String checkNote(Param param, String start_date, String end_date, String expired_date) {
		String result = null;
		
		SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
		
		if(start_date.equals("0000-00-00 00:00:00") == false) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());		
			Date date = null;
			try {
				date = sdf.parse(start_date);
			}
			catch(ParseException e) {
				// An unparseable start counts as now, which is no longer in the future by the
				// check below, so it yields "Ongoing".
				date = new Date();
			}
		
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);		
		
			if(cal.getTimeInMillis() > System.currentTimeMillis()) {
				// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 gives an index from 0 to
				// 6 into param.getDay(), which must therefore begin with Sunday; MONTH is already
				// 0-based and indexes param.getMonth() directly.
				result = "Watch on " + param.getDay().get(cal.get(Calendar.DAY_OF_WEEK) - 1) + ", " + cal.get(Calendar.DAY_OF_MONTH) + " "
						 + param.getMonth().get(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR) + " " + time_sdf.format(date);
			}
			else {
				result = "Ongoing";
			}
		}
			
		if(end_date.equals("0000-00-00 00:00:00") == false) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());		
			Date date = null;
			try {
				date = sdf.parse(end_date);
			}
			catch(ParseException e) {
				// An unparseable end counts as now, so it normally yields "Over".
				date = new Date();
			}
			
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
						
			if(cal.getTimeInMillis() > System.currentTimeMillis()) {
				if(result == null) result = "Ongoing";
			}
			else {
				result = "Over";
			}
		}
		
		if(expired_date.equals("0000-00-00 00:00:00") == false){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());		
			Date date = null;
			try {
				date = sdf.parse(expired_date);
			}
			catch(ParseException e) {
				date = new Date();
			}
		
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
		
			// Shows the date only, without the time; an unparseable value shows today's date.
			result = "Watch until " + param.getDay().get(cal.get(Calendar.DAY_OF_WEEK) - 1) + ", " + cal.get(Calendar.DAY_OF_MONTH) + " "
					 + param.getMonth().get(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR);
		}
		
		return (result);
	}
	
	/**
	 * Formats a date string as day name, day of month, month name, year and HH:mm, using the same
	 * day and month indexing as checkNote; a null or unparseable string formats the current moment
	 * instead of throwing.
	 */
	public static String toDateTime(Param param, String date) {
		SimpleDateFormat time_sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());		
		Date date_s = null;
		try {
			date_s = sdf.parse(date);
		}
		catch(ParseException | NullPointerException e) {
			date_s = new Date();
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date_s);
		
		return param.getDay().get(cal.get(Calendar.DAY_OF_WEEK) - 1) + ", " + cal.get(Calendar.DAY_OF_MONTH) + " "
					 + param.getMonth().get(cal.get(Calendar.MONTH)) + " " + cal.get(Calendar.YEAR) + " " + time_sdf.format(date_s);
	}
	
	public static QRMapping getQRMapping(ArrayList<QRMapping> list, String text) {
		QRMapping result = null;
		
		// The first mapping whose url is a prefix wins; DB lists a longer url before its prefix.
		// If none match, the result is null.
		for(QRMapping m : list) {
			if(text.startsWith(m.url) == true) {
				result = m;
				break;
			}
		}
		
		return result;
	}
	
	public static HashMap<String, String> extractId(QRMapping mapping, String input) {
		HashMap<String, String> result = new HashMap<String, String>();
		
		// Assumes input starts with mapping.url, as getQRMapping ensures; input shorter than the
		// url makes substring throw.
		String text = input.substring(mapping.url.length());		
		
		int index_min = -1;		
		String extra = "";
		
		// the id ends at the first occurrence of any tag_end character
		char[] arr = mapping.tag_end.toCharArray();
		for(int i = 0; i < arr.length; i++) {
			int index = text.indexOf(arr[i]);
			Log.e("OPO", "arr[i]="+arr[i]+" index="+index);
			// Keeps the smallest index found: with remainder "abc?x&y" and tag_end "&?", '&' is
			// found at 4 and then '?' at 3, so index_min ends as 3.
			if(index > -1 && (index_min == -1 || index_min > index)) {
				index_min = index;
			}
		}
		
		if(index_min > -1) {
			// The extra part keeps the delimiter, so the example gives id "abc" and extra "?x&y";
			// when no tag_end character occurs, the whole remainder is the id and extra stays "".
			extra = text.substring(index_min);
			text = text.substring(0, index_min);	
		}
		
		result.put(ID, text);
		result.put(EXTRA, extra);
		
		return result;
	}
}
