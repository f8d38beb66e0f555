// Stand-in for the recharge-code SDK's callback (com.zenlanor.coderecharge, not served).
package com.zenlanor.coderecharge.main;

public interface CYBetCodeRechargeCallBack {
    void onSuccess(RechargeResult result);

    void onError(RechargeError error);
}
