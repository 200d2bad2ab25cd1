/*
 * Tile menu category id and name, readable through getters and public fields.
 */
package com.example.bbc.dataModels;

public class TileMenuCategories {
    public Integer TileMenuCategoryId;
    public String Name;

    public Integer getTileMenuCategoryId() {
        return TileMenuCategoryId;
    }

    public String getName() {
        return Name;
    }
}
