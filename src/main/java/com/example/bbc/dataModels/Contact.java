/*
 * Serializable contact record that carries only a fiscal code.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class Contact implements Serializable {
    public String FiscalCode;
}
