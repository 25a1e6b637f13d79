/*
 * Holds the data for one row of ListItemAdapter: six display strings plus an id, all set by the
 * constructor and readable or replaceable through public fields or through getters and setters.
 * The adapter passes the image string to Picasso as the load source, shows the other five as text
 * and does not read id.
 */
package com.callatra.water;

public class ListItemModel {

    public String listItemImage, listItemName, listItemTime, listItemInfo, listItemDivider, listItemDateTime, id;
    /**
     * Arguments are stored as given without checks, so a null here reaches the adapter's setText
     * or Picasso load call unchanged.
     */
    public ListItemModel(String listItemImage, String listItemName, String listItemTime, String listItemInfo, String listItemDivider, String listItemDateTime, String id){
        this.listItemImage = listItemImage;
        this.listItemName = listItemName;
        this.listItemTime = listItemTime;
        this.listItemInfo = listItemInfo;
        this.listItemDivider = listItemDivider;
        this.listItemDateTime = listItemDateTime;
        this.id = id;
    }

    public String getListItemImage() {
        return listItemImage;
    }

    public void setListItemImage(String listItemImage) {
        this.listItemImage = listItemImage;
    }

    public String getListItemName() {
        return listItemName;
    }

    public void setListItemName(String listItemName) {
        this.listItemName = listItemName;
    }

    public String getListItemTime() {
        return listItemTime;
    }

    public void setListItemTime(String listItemTime) {
        this.listItemTime = listItemTime;
    }

    public String getListItemInfo() {
        return listItemInfo;
    }

    public void setListItemInfo(String listItemInfo) {
        this.listItemInfo = listItemInfo;
    }

    public String getListItemDivider() {
        return listItemDivider;
    }

    public void setListItemDivider(String listItemDivider) {
        this.listItemDivider = listItemDivider;
    }

    public String getListItemDateTime() {
        return listItemDateTime;
    }

    public void setListItemDateTime(String listItemDateTime) {
        this.listItemDateTime = listItemDateTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
