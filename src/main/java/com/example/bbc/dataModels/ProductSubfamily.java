/*
 * Product subfamily with its parent family id; the getters cover only the subfamily id and name.
 */
package com.example.bbc.dataModels;

public class ProductSubfamily {
    public Integer ProductSubfamilyId;
    public Integer ProductFamilyId;
    public String Name;

    public Integer getProductSubfamilyId() {
        return ProductSubfamilyId;
    }

    public String getName() {
        return Name;
    }
}
