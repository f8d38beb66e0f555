/*
 * Accepts readable files whose names consist only of digits, like the per-process entries under
 * /proc.
 */
package com.mimeren.browser.task;

import java.io.File;
import java.io.FileFilter;

class PidDirFilter implements FileFilter {

    @Override
    public boolean accept(File pathname) {
        if(pathname.canRead()) {
            String name = pathname.getName();
            return name.matches("\\d+");
        }
        return false;
    }

}
