/*
 * Computes the MD5 digest of a byte array and returns it as 32 lowercase hexadecimal digits.
 */
package com.nnk.utils.encry;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 *  MD5摘要
 * 
 */
public class MD5Util
{

    /**
     * 字节数组的MD5摘要，32位小写十六进制
     * @param bytes
     * @return
     */
    public static String getMD5String(byte[] bytes)
    {
        try
        {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            // BigInteger(1, digest) reads the bytes as a non-negative number, and %032x pads with
            // leading zeros, so a digest whose first byte is below 0x10 still gives 32 characters.
            return String.format("%032x", new BigInteger(1, digest));
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java platform must provide MD5, so this wrapper only keeps the checked
            // exception out of the method signature.
            throw new IllegalStateException(e);
        }
    }

}
