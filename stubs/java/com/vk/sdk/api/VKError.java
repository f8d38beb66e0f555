// Stand-in for the VK Android SDK 1.3 VKError, written from its callers; not the vendor's code.
package com.vk.sdk.api;

public class VKError {
    public String errorMessage;
}
