/*
 * A movement id with its product and its unit and net row values.
 */
package com.example.bbc.dataModels;

public class Movement {
    public Integer MovementId;
    public WSBarcodeInfo BarcodeInfo;
    public Double GrossUnitValueVatIncluded;
    public Double NetRowValueVatIncluded;
}
