// Stand-in for the VK Android SDK 1.3 VKAccessToken, written from its callers; not the vendor's code.
package com.vk.sdk;

public class VKAccessToken {
    public String accessToken;
    public String secret;
}
