/*
 * Turns JSON response text into lists of view items, controls, control items and content sources,
 * and also into a single detail Content. Each list parser first resets the shared status to
 * STATUS_ERROR and message to null. Only once the whole array has parsed does it set status to
 * RESULT_EMPTY or RESULT_CONTENT. On a JSONException it keeps the error status, stores the
 * exception text and returns whatever items were built before the failure. Callers should read
 * getStatus and getMessage right after the parse call they belong to, because the next call
 * overwrites both; parseItemView also writes content items into the local database as it goes.
 */
package com.ellavik.myplex.rio.util;

import android.content.Context;

import com.ellavik.myplex.rio.object.Content;
import com.ellavik.myplex.rio.object.ContentSource;
import com.ellavik.myplex.rio.object.Control;
import com.ellavik.myplex.rio.object.ControlItem;
import com.ellavik.myplex.rio.object.ItemView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONParser {

	public static final String TAG = JSONParser.class.getSimpleName();
	
	public static final int RESULT_ERROR = 0;
	public static final int RESULT_CONTENT = 1;
	public static final int RESULT_EMPTY = 2;
	
	/**
	 * Obtained once from DB.getInstance in the constructor and used only by parseItemView to save
	 * content rows.
	 */
	private DB db;

	public JSONParser(Context c) {
		db = DB.getInstance(c);
	}
	
	/**
	 * After a failed parse this holds STATUS_ERROR (0), and after a successful list parse it holds
	 * RESULT_EMPTY (2) or RESULT_CONTENT (1); RESULT_ERROR and STATUS_ERROR share the value 0, so
	 * either constant matches a failure.
	 */
	private int status;
	/**
	 * Holds the text of the last JSONException caught, and is null after a list parse that
	 * succeeded.
	 */
	private String message;
	
	public static final int STATUS_ERROR = 0;
	public static final int STATUS_SUCCESS = 1;
	
	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public String getMessage() {
		return message;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Expects an object with a "data" array whose every element carries view_type, enabled, id,
	 * title, description and image_url; if one is missing, the getter throws and parsing stops at
	 * that element, and the items before it are still returned and already saved.
	 */
	public ArrayList<ItemView> parseItemView(String text) {
		status = STATUS_ERROR;
		message = null;
		
		ArrayList<ItemView> result = new ArrayList<ItemView>();

		try {
			JSONObject json = new JSONObject(text);
			JSONArray json_array = json.getJSONArray("data");
			
			for(int i = 0; i < json_array.length(); i++) {
				JSONObject json_view = json_array.getJSONObject(i);
				
				int view_type = json_view.getInt("view_type");
				boolean enabled = json_view.getBoolean("enabled");
				String id = json_view.getString("id");
				String title = json_view.getString("title");
				String description = json_view.getString("description");
				String image_url = json_view.getString("image_url");
				
				// Optional fields fall back to "", 0 or false when the key is absent, so one
				// ItemView shape can hold every view type.
				String string_1 = (json_view.has("string_1") == true) ? json_view.getString("string_1") : "";
				String string_2 = (json_view.has("string_2") == true) ? json_view.getString("string_2") : "";
				String string_3 = (json_view.has("string_3") == true) ? json_view.getString("string_3") : "";				
				String string_4 = (json_view.has("string_4") == true) ? json_view.getString("string_4") : "";
				String string_5 = (json_view.has("string_5") == true) ? json_view.getString("string_5") : "";
				String string_6 = (json_view.has("string_6") == true) ? json_view.getString("string_6") : "";
				String string_7 = (json_view.has("string_7") == true) ? json_view.getString("string_7") : "";
				
				// The 0f default widens to the double 0.0.
				double double_1 = (json_view.has("double_1") == true) ? json_view.getDouble("double_1") : 0f;
				int int_1 = (json_view.has("int_1") == true) ? json_view.getInt("int_1") : 0;
				int int_2 = (json_view.has("int_2") == true) ? json_view.getInt("int_2") : 0;
				boolean boolean_1 = (json_view.has("boolean_1") == true) ? json_view.getBoolean("boolean_1") : false;
				
				result.add(new ItemView(view_type, enabled, id, title, description, image_url, 
											string_1, string_2, string_3, string_4, string_5, string_6, string_7, 
											double_1, int_1, int_2, boolean_1));
				
				// content view types are also stored in the local database
				switch(view_type) {
					case ItemView.VIEW_TYPE_CONTENT_1:
					case ItemView.VIEW_TYPE_CONTENT_2:
					case ItemView.VIEW_TYPE_CONTENT_3:
						Content c = new Content(id, title, description, image_url, 
										string_1, string_2, string_3, string_4, string_5, string_6, string_7, 
										double_1, int_1, int_2, boolean_1);
							
						// Works as an upsert by id: a row is added when no content with this id
						// exists, otherwise it is replaced with the new values, so loading the
						// same feed again adds no duplicates; these writes happen inside the loop,
						// so a later parse failure leaves them in place.
						if(db.getContent(id) == null) {
							db.addContent(c);
						}
						else {
							db.updateContent(c, id);
						}
						break;
				}
			}
			
			// Reached only when the whole array parsed; an empty "data" array gives RESULT_EMPTY
			// with an empty list.
			if(result.size() == 0) {
				status = RESULT_EMPTY;
			}
			else {
				status = RESULT_CONTENT;
			}
		}
		catch(JSONException e) {
			// Status stays at STATUS_ERROR here, even if some items were already added to result.
			message = e.getMessage();
			e.printStackTrace();
		}
		
		return result;
	}

	/**
	 * Reads the "content_controls" array, where each entry must have control_id, control_name,
	 * description and image_url.
	 */
	public ArrayList<Control> parseContentControl(String text) {
		ArrayList<Control> result = new ArrayList<Control>();
		
		status = STATUS_ERROR;
		message = null;
		
		try {
			JSONObject obj = new JSONObject(text);	
			
			// The inner try catches a missing or mistyped array or field, and the outer one
			// catches text that is not a JSON object; both record the message the same way and
			// leave status at STATUS_ERROR.
			try {
				JSONArray json_array = obj.getJSONArray("content_controls");
				
				for(int i = 0; i < json_array.length(); i++) {
					JSONObject json_view = json_array.getJSONObject(i);
					
					int control_id = json_view.getInt("control_id");
					String control_name = json_view.getString("control_name");
					String description = json_view.getString("description");
					String image_url = json_view.getString("image_url");
					
					result.add(new Control(control_id, control_name, description, image_url));
				}
				
				if(result.size() == 0) {
					status = RESULT_EMPTY;
				}
				else {
					status = RESULT_CONTENT;
				}
			} catch (JSONException e) {
				message = e.getMessage();
				e.printStackTrace();
			}
		} catch (JSONException e) {
			message = e.getMessage();
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Reads the "content_control_items" array, where each entry must have every field below,
	 * including the parent control_id.
	 */
	public ArrayList<ControlItem> parseContentControlItem(String text) {
		ArrayList<ControlItem> result = new ArrayList<ControlItem>();
		
		status = STATUS_ERROR;
		message = null;
		
		try {
			JSONObject obj = new JSONObject(text);	
			
			try {
				JSONArray json_array = obj.getJSONArray("content_control_items");
				
				for(int i = 0; i < json_array.length(); i++) {
					JSONObject json_view = json_array.getJSONObject(i);
					
					int control_item_id = json_view.getInt("control_item_id");
					String control_item_name = json_view.getString("control_item_name");
					String description = json_view.getString("description");
					String image_url = json_view.getString("image_url");
					int control_id = json_view.getInt("control_id");
					// is_selected arrives as a string, and only the exact value "Y" counts as
					// selected, so "y", "N" or any other text gives false.
					boolean is_selected = json_view.getString("is_selected").equals("Y");
					
					result.add(new ControlItem(control_item_id, control_item_name, description, image_url, control_id, is_selected));
				}
				
				if(result.size() == 0) {
					status = RESULT_EMPTY;
				}
				else {
					status = RESULT_CONTENT;
				}
			} catch (JSONException e) {
				message = e.getMessage();
				e.printStackTrace();
			}
		} catch (JSONException e) {
			message = e.getMessage();
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Reads the "content_sources" array; control_item_ids is kept as one string and is not split
	 * here.
	 */
	public ArrayList<ContentSource> parseContentSource(String text) {
		ArrayList<ContentSource> result = new ArrayList<ContentSource>();
		
		status = STATUS_ERROR;
		message = null;
		
		try {
			JSONObject obj = new JSONObject(text);	
		
			try {
				JSONArray json_array = obj.getJSONArray("content_sources");
				for(int i = 0; i < json_array.length(); i++) {
					JSONObject json_view = json_array.getJSONObject(i);
					
					String control_item_ids = json_view.getString("control_item_ids");
					String source_url = json_view.getString("source_url");
					
					result.add(new ContentSource(control_item_ids, source_url));
				}
				
				if(result.size() == 0) {
					status = RESULT_EMPTY;
				}
				else {
					status = RESULT_CONTENT;
				}
			} catch (JSONException e) {
				message = e.getMessage();
				e.printStackTrace();
			}
		} catch (JSONException e) {
			message = e.getMessage();
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Builds one Content from the "data" object, with every field optional and defaulted as in
	 * parseItemView. It neither reads nor sets status, so the return value is the only signal:
	 * null when the text is not JSON or has no "data" object, and in that case message holds the
	 * exception text. Nothing is written to the database.
	 */
	public Content parseDetailContent(String text) {
		Content content = null;
		
		try {
			JSONObject json = new JSONObject(text);

			try {
				JSONObject json_obj = json.getJSONObject("data");
				
				String id = (json_obj.has("id") == true) ? json_obj.getString("id") : "";
				String title = (json_obj.has("title") == true) ? json_obj.getString("title") : "";
				String description = (json_obj.has("description") == true) ? json_obj.getString("description") : "";
				String image_url = (json_obj.has("image_url") == true) ? json_obj.getString("image_url") : "";
				String string_1 = (json_obj.has("string_1") == true) ? json_obj.getString("string_1") : "";
				String string_2 = (json_obj.has("string_2") == true) ? json_obj.getString("string_2") : "";
				String string_3 = (json_obj.has("string_3") == true) ? json_obj.getString("string_3") : "";
				String string_4 = (json_obj.has("string_4") == true) ? json_obj.getString("string_4") : "";
				String string_5 = (json_obj.has("string_5") == true) ? json_obj.getString("string_5") : "";
				String string_6 = (json_obj.has("string_6") == true) ? json_obj.getString("string_6") : "";
				String string_7 = (json_obj.has("string_7") == true) ? json_obj.getString("string_7") : "";
				double double_1 = (json_obj.has("double_1") == true) ? json_obj.getDouble("double_1") : 0f;
				int int_1 = (json_obj.has("int_1") == true) ? json_obj.getInt("int_1") : 0;
				int int_2 = (json_obj.has("int_2") == true) ? json_obj.getInt("int_2") : 0;
				boolean boolean_1 = (json_obj.has("boolean_1") == true) ? json_obj.getBoolean("boolean_1") : false;
				
				content = new Content(id, title, description, image_url, string_1, string_2, string_3, string_4, string_5, string_6, string_7, 
										double_1, int_1, int_2, boolean_1);
			}
			catch(JSONException e) {
				message = e.getMessage();
				e.printStackTrace();
			}
		}
		catch(JSONException e) {
			message = e.getMessage();
			e.printStackTrace();
		}
		
		return content;
	}
}
