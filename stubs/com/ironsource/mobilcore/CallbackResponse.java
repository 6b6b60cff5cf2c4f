// Stand-in for the offer-wall SDK's callback: told how the offer wall ended.
package com.ironsource.mobilcore;

public interface CallbackResponse {

    enum TYPE { CLOSED }

    void onConfirmation(TYPE type);
}
