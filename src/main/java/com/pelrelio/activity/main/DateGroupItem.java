/*
 * Header entry for a date group in the photo list, carrying the group's date and a second date
 * text; it reports the group item type.
 */
package com.pelrelio.activity.main;

import listadapter.ListItem;

public class DateGroupItem extends ListItem{

    public String date;

    public String lastDate;

    DateGroupItem(String date, String lastDate){
        this.date = date;
        this.lastDate = lastDate;
    }
    @Override
    public ItemType getType() {
        return ItemType.Group;
    }

    public String getDate() {
        return date;
    }
}
