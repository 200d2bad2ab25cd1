/*
 * Serializable product record used for cart rows; it carries the product's toppings. A new object
 * starts with an empty toppings list. Gson keeps that list when the JSON has no toppingsList, as
 * in the grid's product conversion.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class WSBarcodeInfo implements Serializable {
    public String ProductId;
    public Integer StyleId;
    public String Code;
    public String Barcode;
    public String Name;
    public String Description;
    public String CompositionExtended;
    public String Notes;
    public String ImageIcon;
    public Double SalePrice;
    public Integer DecimalPlaces;
    public Double AvailableStockQuantity;
    public Integer VatId;
    public Double VatRate;
    public boolean HasLotNumber;
    public Integer FiscalExpenseTypeId;
    public String FiscalExpenseTypeCode;
    public List<Topping> toppingsList = new ArrayList<>();
}
