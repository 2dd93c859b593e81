/*
 * Static helpers that read assets or files into a String or byte array, copy an asset into the
 * app's files directory, and write text or bytes to a path. They share no state. Each one catches
 * its IOExceptions and prints or ignores them, so callers get an empty, partial or null result
 * instead of an exception.
 */
package com.jalbero.base.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 读取 Assets 文件 工具类
 */
public class LYAssetsUtils {

    /**
     * 指定文件覆盖写
     *
     * @param strFilePath 文件路径
     * @param content     写入内容
     */
    public static void write(String strFilePath, String content) {
        File file = new File(strFilePath);
        File dir = file.getParentFile();
        // The parent directory is created first, because FileWriter cannot create missing
        // directories.
        if (!dir.exists()) {
            // mkdirs creates every missing directory level.
            dir.mkdirs();
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        BufferedWriter output = null;
        try {
            // FileWriter without an append flag truncates, so any earlier content is replaced.
            output = new BufferedWriter(new FileWriter(strFilePath));
            output.write(content);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the buffered writer; content still in the buffer is lost if close is
            // skipped.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 将assets文件拷贝到应用包内,如果fileName中有多级目录,使用"/"隔开
     */
    public static void copyAssetFile(Context context, String fileName) {
        InputStream myInput = null;
        FileOutputStream myOutput = null;
        try {
            myInput = context.getAssets().open(fileName);
            // The copy keeps the asset's relative path under the files directory, but
            // FileOutputStream creates no directories, so a name like "a/b.txt" fails unless "a"
            // already exists there; the failure is caught and printed.
            myOutput = new FileOutputStream(context.getFilesDir() + "/" + fileName);
            byte[] buffer = new byte[1024];
            int length;
            // Copies 1024 bytes at a time until read returns -1 at end of stream.
            while ((length = myInput.read(buffer)) != -1) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (myInput != null) {
                    myInput.close();
                }
                if (myOutput != null) {
                    myOutput.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将assets文件转成字符串返回
     *
     * @param fileName assets文件夹下的文件名,使用"/"隔开多级目录
     */
    public static String getAssetsFileString(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));
            String line = "";
            while ((line = bf.readLine()) != null) {
                // readLine drops each line ending and "\n" is appended, so "a\r\nb" becomes
                // "a\nb\n": the result always ends with a newline, and CRLF becomes LF.
                stringBuilder.append(line + "\n");
            }
            bf.close();

        } catch (IOException e) {
        }
        return stringBuilder.toString();
    }

    /**
     * 从完整路径文件读取为字符串
     *
     * @return String
     */
    public static String getFileString(File file) {
        StringBuilder stringBuilder = new StringBuilder();

        BufferedReader bf = null;
        try {
            bf = new BufferedReader(new InputStreamReader(new FileInputStream(
                    file)));
            String line = "";
            while ((line = bf.readLine()) != null) {
                // Same line handling as getAssetsFileString; the difference is that errors here
                // are printed.
                stringBuilder.append(line + "\n");
            }
            bf.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    public static byte[] getAssetsFileBytes(Context context, String fileName) {
        try {
            AssetManager assetManager = context.getAssets();

            InputStream inputStream = null;
            int length = 0;
            inputStream = assetManager.open(fileName);
            ByteArrayOutputStream bis = new ByteArrayOutputStream();
            byte[] buffer = new byte[100];
            // Reads in 100-byte chunks; read returns -1 at end, which ends the loop.
            while ((length = inputStream.read(buffer, 0, buffer.length)) > 0) {
                bis.write(buffer, 0, length);
            }
            inputStream.close();

            return bis.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Unlike the String readers, which return "", a failure here returns null, so callers
            // must check for it.
            return null;
        }

    }

    public static void writeFileByBytes(String filePath, byte[] buffer) {
        InputStream in = new ByteArrayInputStream(buffer);
        // try-with-resources closes the stream on every path; an existing file is truncated and
        // overwritten with the whole buffer.
        try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
            fos.write(buffer);
            in.close();
        } catch (FileNotFoundException e) {

            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }
    }

}
