package com.example.bbc.dataModels;

public class Country {
    public Integer CountryId;
    public String Code;
    public String Name;
}
