/*
 * Bundles six public lists into one object: categories, channels, channel-category links, ads, QR
 * mappings and menus. Each list stays null until it is assigned.
 */
package com.ellavik.myplex.rio.gson;

import com.ellavik.myplex.rio.object.Ads;
import com.ellavik.myplex.rio.object.Category;
import com.ellavik.myplex.rio.object.Channel;
import com.ellavik.myplex.rio.object.ChannelCategory;
import com.ellavik.myplex.rio.object.ItemMenu;
import com.ellavik.myplex.rio.object.QRMapping;

import java.util.ArrayList;

public class GSONMasterConfig {
    public ArrayList<Category> categories;
    public ArrayList<Channel> channels;
    public ArrayList<ChannelCategory> channel_categories;
    public ArrayList<Ads> adses;
    public ArrayList<QRMapping> qr_mappings;
    public ArrayList<ItemMenu> menus;
}
