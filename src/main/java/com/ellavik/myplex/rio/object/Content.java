/*
 * Holds one content item's fields: eleven strings for the id, text, image, status, type, four
 * dates and a tag, plus a double rating, an int count of ratings, an int comment count and a
 * favorite flag. Values are set once in the constructor and only read through getters, so an item
 * with different values means a new Content. Nothing is checked or converted here: nulls and date
 * strings are stored exactly as given.
 */
package com.ellavik.myplex.rio.object;

/**
 * Content record as JSONParser reads it and DB stores it; arguments are positional, in the order
 * of the list item's keys (string_1..string_7, double_1, int_1, int_2, boolean_1).
 */
public class Content {

	private String content_id;
	private String title;
	private String description;
	private String image_url;
	private String status;
	private String type;
	private String publish_date;
	private String start_date;
	private String end_date;
	private String expired_date;
	private String tag;
	private double rate;
	private int rate_total;
	/**
	 * An int count of comments, not comment text.
	 */
	private int comment;
	private boolean favorite;

	/**
	 * Eleven String parameters sit side by side, so swapping two, such as start_date and end_date,
	 * still compiles and shows up only as wrong output. Callers must keep this exact order.
	 */
	public Content(String content_id, String title, String description, String image_url, String status, String type,
			String publish_date, String start_date, String end_date, String expired_date, String tag,
			double rate, int rate_total, int comment, boolean favorite) {
		this.content_id = content_id;
		this.title = title;
		this.description = description;
		this.image_url = image_url;
		this.status = status;
		this.type = type;
		this.publish_date = publish_date;
		this.start_date = start_date;
		this.end_date = end_date;
		this.expired_date = expired_date;
		this.tag = tag;
		this.rate = rate;
		this.rate_total = rate_total;
		this.comment = comment;
		this.favorite = favorite;
	}

	public String getContentId() {
		return content_id;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getImageURL() {
		return image_url;
	}

	public String getStatus() {
		return status;
	}

	public String getType() {
		return type;
	}

	public String getPublishDate() {
		return publish_date;
	}

	public String getStartDate() {
		return start_date;
	}

	public String getEndDate() {
		return end_date;
	}

	public String getExpiredDate() {
		return expired_date;
	}

	public String getTag() {
		return tag;
	}

	public double getRate() {
		return rate;
	}

	public int getRateTotal() {
		return rate_total;
	}

	public int getComment() {
		return comment;
	}

	public boolean isFavorite() {
		return favorite;
	}

}
