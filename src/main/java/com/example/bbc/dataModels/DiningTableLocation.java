/*
 * Serializable id and name of a dining table location.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;

public class DiningTableLocation implements Serializable {

    public Integer DiningTableLocationId;
    public String Name;
}
