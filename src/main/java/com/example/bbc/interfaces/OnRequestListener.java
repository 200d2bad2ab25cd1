/*
 * Request callback: the response with its request type, or an error message.
 */
package com.example.bbc.interfaces;

import com.example.bbc.modules.State;

public interface OnRequestListener {
    void onSuccessfulResponse(Object response, State.RequestType requestType);

    void onError(String message);
}
