/*
 * Wraps a list of update entries and, once at construction, copies the title, content, buttons and
 * forced and silent flags of the first entry into its own fields. The getters answer from that
 * copy rather than from the list. Later changes to the list do not reach these cached values.
 */
package com.mimeren.browser.update.model;

import java.util.List;

public class UpdateInfoHolder {

    protected List<UpdateInfo> updateInfos;

    protected boolean forced;

    protected boolean silent;

    protected String title;

    protected String content;

    protected List<DialogButton> buttons;

    public UpdateInfoHolder(List<UpdateInfo> updateInfos) {
        this.updateInfos = updateInfos;
        parseFirst(updateInfos);
    }

    /**
     * A null or empty list leaves the cached strings and buttons null and both flags false.
     */
    private void parseFirst(List<UpdateInfo> updateInfos) {
        if (updateInfos != null && updateInfos.size() != 0) {
            UpdateInfo info = updateInfos.get(0);
            title = info.getTitle();
            content = info.getContent();
            buttons = info.getButtons();

            forced = info.isForced();
            silent = info.isSilent();
        }
    }

    /**
     * Throws on a null or empty list, so check hasUpdates first.
     */
    public UpdateInfo getFirst() {
        return updateInfos.get(0);
    }

    public List<UpdateInfo> getUpdateInfos() {
        return updateInfos;
    }

    public String getTitle() {
        return title;
    }

    public boolean isSilent() {
        return silent;
    }

    public boolean isForced() {
        return forced;
    }

    public boolean hasUpdates() {
        return updateInfos != null && updateInfos.size() > 0;
    }
}
