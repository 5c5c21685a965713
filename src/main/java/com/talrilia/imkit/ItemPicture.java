package com.talrilia.imkit;

/**
 * One picture of the row of recent pictures in the input panel: its file and whether it is picked.
 */
public class ItemPicture {
    public String imagePath;
    public boolean isSelected;

    public ItemPicture(String imagePath, boolean isSelected) {
        this.imagePath = imagePath;
        this.isSelected = isSelected;
    }
}
