/*
 * Serializable class with no fields or methods.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class PrintedItem implements Serializable {
}
