/*
 * Builds a side menu entirely in code: a grey RelativeLayout holding a vertically centred ListView
 * of menu rows, with a logo pinned to the bottom centre. onCreate fills the item list through init
 * before onCreateView copies it into the adapter. onAttach rejects any host activity that does not
 * implement MenuListener, which lets the row click handler cast the activity and report the tapped
 * item's key. Each row is built fresh with pressed-state colours, and the logo bitmap arrives
 * asynchronously through a listener.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.StateSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weltaren.VolleyImageListener;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenAssets;
import com.weltaren.WeltarenLocalisation;
import com.weltaren.WeltarenUtils;

import java.util.ArrayList;

public class MenuFragment extends Fragment
{
  private static final String TAG = "MenuFragment";
  
  public static final String MENU_ITEM_OFFERS = "OW_MENU_OFFERS";
  public static final String MENU_ITEM_SUPPORT = "OW_MENU_SUPPORT";
  public static final String MENU_ITEM_TERMS = "OW_MENU_TERMS";
  public static final String MENU_ITEM_PRIVACY = "OW_MENU_PRIVACY";
  
  private static final String GREY = "#ff262b2e";
  private static final String GREEN = "#ff00ffc6";
  /**
   * Filled by init; onCreateView copies it into the adapter's array, and the click handler indexes
   * this same list by position, so both must keep the same order.
   */
  private ArrayList<MenuItem> list;
  private ListView listView;
  /**
   * Set in onAttach and used by the adapter when building each row's icon drawable.
   */
  private Activity activity;
  private ImageView logo;
  
  public MenuFragment()
  {
    list = new ArrayList<MenuItem>();
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    init();
  }
  
  @Override
  public void onAttach(Activity activity)
  {
    // Checked up front so the later casts to MenuListener in the click handler cannot fail; the
    // exception carries no message.
    if (!(activity instanceof MenuListener))
    {
      throw new ClassCastException();
    }
    
    this.activity = activity;
    super.onAttach(activity);
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    RelativeLayout menuLayout = new RelativeLayout(getActivity());
    menuLayout.setBackgroundColor(Color.parseColor(GREY));
    
    listView = new ListView(getActivity());
    
    // The adapter gets a snapshot array, so items added to list after this call would not be
    // displayed even though clicks still index list.
    MenuAdapter adapter = new MenuAdapter(getActivity(), list.toArray(new MenuItem[list.size()]));
    listView.setAdapter(adapter);
    
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        if (Weltaren.verbose) Log.i(TAG, "Menu Item " + position + " Clicked");
        // Row positions match list indices because the adapter array was copied from list in
        // order, so position 2 yields MENU_ITEM_TERMS.
        MenuItem item = list.get(position);
        ((MenuListener) getActivity()).onClickedMenuItem(item.title);
      }
    });
    
    setHasOptionsMenu(true);
    
    RelativeLayout.LayoutParams listViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    // -1 equals RelativeLayout.TRUE, which switches the rule on rather than anchoring to a sibling
    // view.
    listViewLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
    listView.setLayoutParams(listViewLayoutParams);
    
    menuLayout.addView(listView);
    
    logo = new ImageView(getActivity());
    RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    logoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
    logoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
    // The margin is 10 scaled by DP_MULTIPLIER and truncated to int; with a multiplier of 1.5 that
    // gives 15 px.
    logoLayoutParams.bottomMargin = (int) (10 * WeltarenUtils.DP_MULTIPLIER);
    logo.setLayoutParams(logoLayoutParams);
    
    // The bitmap is set only on success; on failure the logo view stays in the layout with no
    // image.
    WeltarenAssets.getBitmapAsset(getActivity(), "ic_menu_logo.png", new VolleyImageListener()
    {
      
      @Override
      public void onSuccess(Bitmap responseBitmap)
      {
        logo.setImageBitmap(responseBitmap);
      }
      
      @Override
      public void onFailure()
      {
      }
    });
    
    menuLayout.addView(logo);
    
    return menuLayout;
  }
  
  /**
   * Insertion order sets the display order, and each key doubles as the localisation key and the
   * value passed to onClickedMenuItem.
   */
  private void init()
  {
    list.add(new MenuItem(MENU_ITEM_OFFERS, "ic_offers_idle.png", "ic_offers_pressed.png"));
    list.add(new MenuItem(MENU_ITEM_SUPPORT, "ic_support_idle.png", "ic_support_pressed.png"));
    list.add(new MenuItem(MENU_ITEM_TERMS, "ic_terms_idle.png", "ic_terms_pressed.png"));
    list.add(new MenuItem(MENU_ITEM_PRIVACY, "ic_privacy_idle.png", "ic_privacy_pressed.png"));
  }
  
  private class MenuAdapter extends ArrayAdapter<MenuItem>
  {
    
    public MenuAdapter(Context context, MenuItem[] objects)
    {
      // Both resource ids are -1 because getView is overridden and builds every row itself, so
      // ArrayAdapter never inflates a layout.
      super(context, -1, -1, objects);
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
      String localisationKey = super.getItem(position).title;
      
      // convertView is ignored, so every call builds a new row with new views and drawables.
      LinearLayout listLayout = new LinearLayout(getActivity());
      listLayout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      listLayout.setGravity(Gravity.CENTER_VERTICAL);
      // The same fixed ids 5000 to 5002 are assigned in every row.
      listLayout.setId(5000);
      
      ImageView listImageView = new ImageView(getActivity());
      listImageView.setId(5001);
      LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams((int) (32 * WeltarenUtils.DP_MULTIPLIER), (int) (32 * WeltarenUtils.DP_MULTIPLIER));
      iconImageViewLayoutParams.leftMargin = (int) (30 * WeltarenUtils.DP_MULTIPLIER);
      iconImageViewLayoutParams.bottomMargin = (int) (7 * WeltarenUtils.DP_MULTIPLIER);
      iconImageViewLayoutParams.topMargin = (int) (7 * WeltarenUtils.DP_MULTIPLIER);
      listImageView.setLayoutParams(iconImageViewLayoutParams);
      listLayout.addView(listImageView);

      
      TextView listText = new TextView(getActivity());
      // Text size is computed as 0.04 of the screen in pixels, so it is passed as raw pixels
      // rather than scaled sp.
      listText.setTextSize(TypedValue.COMPLEX_UNIT_PX, WeltarenUtils.getTextSizeInScreenPercentPixels(0.04f));
      listText.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
      
      // ColorStateList uses the first matching state set: pressed rows get grey text, and every
      // other state falls to the WILD_CARD entry and gets green; listing the wildcard first would
      // make it match everything.
      ColorStateList titleTextViewColorStateList = new ColorStateList(new int[][]
      { { android.R.attr.state_pressed }, StateSet.WILD_CARD }, new int[]
      { Color.parseColor(GREY), Color.parseColor(GREEN) });
      
      LinearLayout.LayoutParams listTextLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      listText.setTextColor(titleTextViewColorStateList);
      listText.setId(5002);

      listTextLayoutParams.leftMargin = (int) (10 * WeltarenUtils.DP_MULTIPLIER);
      listTextLayoutParams.rightMargin = listTextLayoutParams.leftMargin;
      listTextLayoutParams.bottomMargin = (int) (7 * WeltarenUtils.DP_MULTIPLIER);
      listTextLayoutParams.topMargin = (int) (7 * WeltarenUtils.DP_MULTIPLIER);
      listText.setLayoutParams(listTextLayoutParams);
      
      listLayout.addView(listText);
      
      String idle = super.getItem(position).iconIdle;
      String pressed = super.getItem(position).iconPressed;
      // Combines the idle and pressed asset names into one drawable, using the activity stored in
      // onAttach.
      StateListDrawable menuItemIcon = WeltarenUtils.createDrawable(activity, idle, pressed);
      
      // Looks up the text by the item's key and also passes the default value that
      // WeltarenLocalisation holds for that key.
      String menuItemText = WeltarenLocalisation.getLocalisedString(localisationKey, WeltarenLocalisation.getDefaultValueForKey(localisationKey));
      listText.setText(menuItemText);
      
      listImageView.setImageDrawable(menuItemIcon);
      
      StateListDrawable bgstateListDrawable = new StateListDrawable();
      // The background inverts the text colours, green when pressed and grey otherwise, so the
      // text stays readable in both states.
      bgstateListDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(Color.parseColor(GREEN)));
      bgstateListDrawable.addState(StateSet.WILD_CARD, new ColorDrawable(Color.parseColor(GREY)));
      listLayout.setBackgroundDrawable(bgstateListDrawable);
      
      return listLayout;
    }
  }
  
  /**
   * The host activity must implement this; onClickedMenuItem receives the item's key, for example
   * MENU_ITEM_SUPPORT.
   */
  public interface MenuListener
  {
    public void onClickedMenuItem(String title);
    
    public void onClickedMenuIcon();
  }
  
  /**
   * Holds a menu key plus the asset names of its idle and pressed icons.
   */
  private class MenuItem
  {
    public String title;
    public String iconIdle;
    public String iconPressed;
    
    public MenuItem(String title, String icon, String iconPressed)
    {
      this.title = title;
      this.iconIdle = icon;
      this.iconPressed = iconPressed;
    }
  }
  
}
