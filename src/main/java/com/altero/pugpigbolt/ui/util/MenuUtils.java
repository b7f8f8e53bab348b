/*
 * Adds an item to a menu with an optional icon and asks for it to show as an action when there is
 * room; for a MenuBuilder it also turns on icons for items in the overflow list.
 */
package com.altero.pugpigbolt.ui.util;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.view.menu.MenuBuilder;

/**
 * Helper class to aid with processing certain actions on menus.
 */
public class MenuUtils
{
    public static MenuItem addMenuItem(Menu menu, int itemId,  String itemTitle, Drawable itemIcon)
    {
        if(menu instanceof MenuBuilder)
            ((MenuBuilder) menu).setOptionalIconsVisible(true);
        MenuItem menuItem = menu.add(Menu.NONE, itemId, Menu.NONE, itemTitle);
        if(itemIcon != null)
        {
            menuItem.setIcon(itemIcon);
        }
        menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return menuItem;
    }
}
