package com.mimeren.browser.incremental_update;

public final class R {
}
