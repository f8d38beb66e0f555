/*
 * Reads and writes whole files as UTF-8 text through IoUtils. A null file or null text makes
 * either method do nothing, and any I/O failure is logged at debug level instead of thrown.
 */
package com.d.a.fileio;

import com.mimeren.browser.task.IoUtils;
import com.mimeren.browser.task.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileTextUtils {
  
  /**
   * Returns null for a null file, or when opening or reading the file throws.
   */
  public static String readText(File file) {
    String text = null;
    if(file != null) {
      try {
        text = IoUtils.readString(new FileInputStream(file), "utf-8");
      } catch (FileNotFoundException e) {
        Logger.debug(e.getMessage());
      } catch (IOException e) {
        Logger.debug(e.getMessage());
      }
    }
    return text;
  }
  
  /**
   * A failed write leaves nothing for the caller to see except the debug log line.
   */
  public static void writeText(File file, String text) {
    if(file != null && text != null) {
      try {
        IoUtils.writeString(file, text, "utf-8");
      } catch (IOException e) {
        Logger.debug(e.getMessage());
      }
    }
  }

}
