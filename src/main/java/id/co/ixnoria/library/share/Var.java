/*
 * Loads localized day and month names from string resources once and serves them as shared lists.
 * Index i holds entry i+1: month index 0 is month_1 and index 11 is month_12, while days run from
 * day_1 to day_7. getInstance keeps the first instance, so the names come from the first context's
 * resources, and a later locale change is not picked up.
 */
package id.co.ixnoria.library.share;

import android.content.Context;
import android.content.res.Resources;

import id.co.ixnoria.library.R;

import java.util.ArrayList;

public class Var {

	private static Var instance;
	public static final String TAG = Var.class.getSimpleName();

	private ArrayList<String> day = new ArrayList<String>();
	private ArrayList<String> month = new ArrayList<String>();

	public static Var getInstance(Context context) {
		if (instance == null) {
			instance = new Var(context);
		}
		return instance;
	}

	public Var(Context context) {
		Resources res = context.getResources();

		// When resources are null, both lists stay empty, and any get(index) on them throws
		// IndexOutOfBoundsException.
		if (res != null) {
			day.clear();
			day.add(res.getString(R.string.day_1));
			day.add(res.getString(R.string.day_2));
			day.add(res.getString(R.string.day_3));
			day.add(res.getString(R.string.day_4));
			day.add(res.getString(R.string.day_5));
			day.add(res.getString(R.string.day_6));
			day.add(res.getString(R.string.day_7));

			month.clear();
			month.add(res.getString(R.string.month_1));
			month.add(res.getString(R.string.month_2));
			month.add(res.getString(R.string.month_3));
			month.add(res.getString(R.string.month_4));
			month.add(res.getString(R.string.month_5));
			month.add(res.getString(R.string.month_6));
			month.add(res.getString(R.string.month_7));
			month.add(res.getString(R.string.month_8));
			month.add(res.getString(R.string.month_9));
			month.add(res.getString(R.string.month_10));
			month.add(res.getString(R.string.month_11));
			month.add(res.getString(R.string.month_12));
		}
	}

	/**
	 * Returns the live list, so a change made by one caller is seen by all callers.
	 */
	public ArrayList<String> getDay() {
		return day;
	}

	public void setDay(ArrayList<String> day) {
		this.day = day;
	}

	public ArrayList<String> getMonth() {
		return month;
	}

	public void setMonth(ArrayList<String> month) {
		this.month = month;
	}
	
}
