/*
 * Base for responses; holds a nullable integer result code.
 */
package com.example.bbc.dataModels;

public class DefaultResult {
    public Integer ResultCode;
}
