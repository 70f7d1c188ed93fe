// Stand-in for the ad layer's callback type (the ad SDK is not part of this build).
package com.ralretra.dualmessengerlite.ads;

public interface Callback {
    void callBack(Object data, int status);
}
