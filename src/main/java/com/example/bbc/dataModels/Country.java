/*
 * Declares an empty class with no fields or methods.
 */
package com.example.bbc.dataModels;

public class Country {
}
