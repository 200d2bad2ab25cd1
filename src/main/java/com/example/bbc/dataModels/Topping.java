package com.example.bbc.dataModels;

import java.io.Serializable;

/**
 * One ingredient of a product. State 0 means unchanged; any other value is the change the user
 * picked for it.
 */
public class Topping implements Serializable {
    public String Name;
    public int State;

    /**
     * There is no no-argument constructor, and name is not checked, so it may be null.
     */
    public Topping(String name, int state) {
        this.Name = name;
        this.State = state;
    }

    public String getName() {
        return Name;
    }

    public int getState() {
        return State;
    }

    /**
     * The object is shared by reference, so every list holding it sees this change.
     */
    public void setState(int state) {
        this.State = state;
    }
}
