/*
 * Called by checkAppUpdateChange: onChanged after a server list is merged, onCleared when the list
 * is null or empty.
 */
package com.mimeren.eshore.appupdate;

public interface UpdateCallback {

    public void onChanged();

    public void onCleared();

}
