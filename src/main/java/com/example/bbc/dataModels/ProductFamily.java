/*
 * Product family id and name, readable through getters as well as public fields.
 */
package com.example.bbc.dataModels;

public class ProductFamily {
    public Integer ProductFamilyId;
    public String Name;

    public Integer getProductFamilyId() {
        return ProductFamilyId;
    }

    public String getName() {
        return Name;
    }
}
