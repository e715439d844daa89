/*
 * Computes a file's MD5 digest by memory-mapping the whole file read-only and feeding it to
 * MessageDigest. toHex then renders the 16-byte result as 32 uppercase hex characters.
 */
package com.pelronor;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /**
     * 获取md5
     */
    public static String md5OfFile(File file) {
        if (!file.exists()) {
            // A missing file yields an empty string, the same result as a read or digest failure.
            return "";
        }
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            FileChannel fileChannel = fis.getChannel();
            MappedByteBuffer buffer = fileChannel.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(buffer);
            return toHex(digest.digest());
        } catch (NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if(fis!=null){
                    // Closing the stream also closes its channel; a failure to close is swallowed,
                    // so an already computed result is still returned.
                    fis.close();
                }
            }catch (IOException e){

            }

        }

        return "";
    }

    /**
     * 将字节数组转换为十六进制字符串
     */
    public static String toHex(byte[] bytes) {

        char[] chars = new char[bytes.length << 1];
        char[] hexChar = new char[]{
                '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'A', 'B', 'C', 'D', 'E', 'F'
        };

        for (int i = 0, j = 0; i < bytes.length; i++) {
            // Shifting a negative byte promotes it to a sign-extended int, so the & 0xf mask keeps
            // only the high nibble; byte -1 becomes "FF".
            chars[j++] = hexChar[(bytes[i] >>> 4) & 0xf];
            chars[j++] = hexChar[bytes[i] & 0xf];
        }
        return new String(chars);
    }
}
