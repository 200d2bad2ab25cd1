/*
 * Login check result: two rejection flags, then the user, store, currency and country, with the
 * store's setup.
 */
package com.example.bbc.dataModels;

import java.io.Serializable;
import java.util.UUID;

public class UserValidationResponse implements Serializable {
    public boolean IsUsernameOrPasswordInvalid;
    public boolean IsUsernameDisabled;
    public UUID UserId;
    public Integer StoreId;
    public String CurrencyId;
    public String CountryCode;
    public StoreSetup_Result StoreSetup_Result;
}
