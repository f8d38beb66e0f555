package com.cybelix.game.android.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    /**
     * 压缩文件
     * @param  zipFileString  压缩后的文件路径
     * @param  filepaths      要压缩的文件路径
     * @param  info           要压缩文件包含的数据
     */
    public static void zip(String zipFileString, ArrayList<String> filepaths, String info){
        // Each entry is named after the text that follows the last slash. Two paths ending in the
        // same file name cause a duplicate entry exception, and so does a file named info.txt when
        // info is given. Any exception is printed and swallowed, so callers get no signal that the
        // archive is incomplete.
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(zipFileString);
            ZipOutputStream outZip = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            byte data[] = new byte[2048];
            // Zip all the files.
            for (int i=0; i<filepaths.size(); i++) {
                FileInputStream fileInputStream = new FileInputStream(filepaths.get(i));
                BufferedInputStream origin = new BufferedInputStream(fileInputStream, 2048);
                // Add a new Zip Entry to the ZipOutputStream.
                ZipEntry entry = new ZipEntry(filepaths.get(i).substring(filepaths.get(i).lastIndexOf("/") + 1));
                outZip.putNextEntry(entry);
                int count;
                // Read data from the current file and write it to the Zip file.
                while((count = origin.read(data, 0, 2048)) != -1) {
                    outZip.write(data, 0, count);
                }
                origin.close();
            }
            // Write the info data to a new file and add it to the Zip.
            if (null != info){
                ZipEntry infoEntry = new ZipEntry("info.txt");
                outZip.putNextEntry(infoEntry);
                // info is encoded with the platform default charset.
                outZip.write(info.getBytes());
            }
            outZip.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
