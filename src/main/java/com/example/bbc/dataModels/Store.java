/*
 * Store id and name.
 */
package com.example.bbc.dataModels;

public class Store {
    public Integer StoreId;
    public String Name;
}
