/*
 * Builds the rows of a navigation menu list and draws each one. setData loads the stored menu
 * items, then adds fixed entries around them, some only when a member is logged in. It then
 * reapplies the remembered selection index and refreshes the list. getView picks a header layout
 * or a standard row layout by item type; standard rows use a view holder and load icons from a
 * URL, a drawable name or a blank default. Only standard rows report themselves as clickable.
 */
package com.ellavik.myplex.rio.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ellavik.myplex.rio.R;
import com.ellavik.myplex.rio.object.ItemMenu;
import com.ellavik.myplex.rio.share.Font;
import com.ellavik.myplex.rio.util.DB;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import id.co.ixnoria.library.share.Function;
import id.co.ixnoria.library.share.Prefs;

import java.util.ArrayList;

public class MenuAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;
	private DB db;
	private Font font;
	private Prefs prefs;
	private DisplayImageOptions options;
	
	/**
	 * Backs every adapter method; setData replaces it entirely, and getData returns this same
	 * list, so changes made by callers show in the menu.
	 */
	private ArrayList<ItemMenu> datas = new ArrayList<ItemMenu>();
	/**
	 * Selected row index, kept across setData calls so the selection is reapplied by index, not by
	 * item.
	 */
	private int position = 0;
	
	public MenuAdapter(Context context){
		this.context = context;    
		this.db = DB.getInstance(context);
		this.font = Font.getInstance(context);
		this.prefs = Prefs.getInstance(context);
	     // Initialises the shared image loader only when no earlier code has done so.
	     if(!ImageLoader.getInstance().isInited()){
			ImageLoader.getInstance().init(Function.getImageLoaderConfiguration(context));
		}
	     // Shows the blank drawable while loading, for an empty URI and on failure; caches in
	     // memory and on disk, with RGB_565 bitmaps.
	     this.options = new DisplayImageOptions.Builder()
	     .showImageOnLoading(R.drawable.ic_blank)
	     .showImageForEmptyUri(R.drawable.ic_blank)
	     .showImageOnFail(R.drawable.ic_blank)
	     .cacheInMemory(true)
	     .cacheOnDisk(true)
	     .bitmapConfig(Bitmap.Config.RGB_565)
	     .build();
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setData(){
		datas = db.getAllItemMenu();
		
		// Home goes in at index 0, so each stored item sits one index later than in the database
		// list.
		datas.add(0, new ItemMenu("home", "Home", "", "ic_home", ItemMenu.TYPE_STANDARD_1, ItemMenu.ACTION_HOME, false));
		// Example: with 3 stored items the list has 8 rows when logged in (member id not 0) and 6
		// when not.
		if(prefs.getLoginMemberId() != 0){
			datas.add(new ItemMenu("my_favorite", "My Favorite", "", "ic_my_favorite", ItemMenu.TYPE_STANDARD_1, ItemMenu.ACTION_FAVORITE, false));
		}
		datas.add(new ItemMenu("qr", "QR Code", "", "ic_qr", ItemMenu.TYPE_STANDARD_1, ItemMenu.ACTION_QR_CODE, false));
		datas.add(new ItemMenu("contact", "Contact Us", "", "ic_mail", ItemMenu.TYPE_STANDARD_1, ItemMenu.ACTION_CONTACT_US, false));
		if(prefs.getLoginMemberId() != 0){
			datas.add(new ItemMenu("logout", "Logout", "", "ic_logout", ItemMenu.TYPE_STANDARD_1, ItemMenu.ACTION_LOGOUT, false));
		}
		
		// If the remembered index no longer exists, such as 7 after logout shrinks the list to 6
		// rows, no row ends up selected.
		setSelected(this.position);
		
		notifyDataSetChanged();
	}
	
	public ArrayList<ItemMenu> getData(){
		return datas;
	}
	
	/**
	 * Marks only the row at this index as selected; it does not refresh the list, so callers must
	 * call notifyDataSetChanged afterwards.
	 */
	public void setSelected(int position){
		this.position = position;
		
		for(int i = 0; i < datas.size(); i++){
			datas.get(i).selected = (position == i);
		}
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public int getItemViewType(int position) {
		return datas.get(position).type;
	}

	@Override
	public int getViewTypeCount() {
		// ListView requires each type from getItemViewType to be below this count.
		return ItemMenu.VIEW_TYPE_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever setData inserts or removes rows.
		return position;
	}
	
	@Override
	public boolean isEnabled(int position) {
	   // Only standard rows can be clicked.
	   boolean enabled = false;
	   switch (getItemViewType(position)) {
	   case ItemMenu.TYPE_STANDARD_1:
	      enabled = true;
	      break;
	   }
	   return enabled;
	}

	@SuppressLint("CutPasteId")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		switch (getItemViewType(position)) {
			case ItemMenu.TYPE_NONE:
			case ItemMenu.TYPE_HEADER:
				if(convertView == null){
					convertView = layoutInflater.inflate(R.layout.item_view_header_1, parent, false);
				}
				((TextView) convertView.findViewById(R.id.title)).setText(datas.get(position).description);
				break;
			case ItemMenu.TYPE_STANDARD_1:{
	        	ViewItemStandard1 viewHolder;
	        	if(convertView == null){
	        		viewHolder = new ViewItemStandard1();
	        		convertView = layoutInflater.inflate(R.layout.item_menu_standard_1, parent, false);
	        		 //================= Initialize View
	        		viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.layout);
	        		viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
	        		viewHolder.title = (TextView) convertView.findViewById(R.id.title);
	     			// ================= Set Font
	        		viewHolder.title.setTypeface(font.getElectrolizeRegular());
	        		convertView.setTag(viewHolder);
	        	} else {
	        		viewHolder = (ViewItemStandard1) convertView.getTag();
	        	} 
	        	
	        	// The icon's tag holds the URL it last loaded, so a recycled row showing the same
	        	// URL skips a reload.
	        	if(!datas.get(position).image_url.equals("")){
	        		if(viewHolder.icon.getTag() == null || !viewHolder.icon.getTag().equals(datas.get(position).image_url)){
				        ImageLoader.getInstance().displayImage(datas.get(position).image_url, viewHolder.icon, options);
				        viewHolder.icon.setTag(datas.get(position).image_url);
	        		}
				} else if (!datas.get(position).image_resource.equals("")) {
					// Resolves the drawable by name at runtime; the tag is cleared so a later URL
					// row in this recycled view loads its image again.
					int resImage = context.getResources().getIdentifier(datas.get(position).image_resource, "drawable", context.getPackageName());
	        		viewHolder.icon.setImageResource(resImage);
	        		viewHolder.icon.setTag(null);
				} else {
					viewHolder.icon.setImageResource(R.drawable.ic_blank);
					viewHolder.icon.setTag(null);
				}
	    		// Background follows the selected flag set by setSelected.
	    		viewHolder.layout.setBackgroundResource(datas.get(position).selected ? R.drawable.menu_selected : R.drawable.menu_default);
	        	viewHolder.title.setText(datas.get(position).description);
			} break;
		}
		return convertView;
	}
	
	public static class ViewItemStandard1 {
		RelativeLayout layout;
		ImageView icon;
	    TextView title;
	}
}
