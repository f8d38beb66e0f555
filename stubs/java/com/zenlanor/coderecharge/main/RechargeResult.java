// Stand-in for the recharge-code SDK's success result (com.zenlanor.coderecharge, not served); its callers read nothing.
package com.zenlanor.coderecharge.main;

public class RechargeResult {
}
