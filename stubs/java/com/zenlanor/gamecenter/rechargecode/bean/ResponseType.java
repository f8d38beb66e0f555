// Stand-in for the recharge-code SDK's response type (com.zenlanor.gamecenter.rechargecode, not served); its one
// caller imports it and uses no member.
package com.zenlanor.gamecenter.rechargecode.bean;

public class ResponseType {
}
