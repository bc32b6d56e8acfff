/*
 * Produces and verifies MD5 signatures by appending a secret key to the source string, encoding
 * the result in a chosen charset (UTF-8 by default) and hashing it through MD5Util. checkSign
 * recomputes the signature with sign and compares it with the supplied one, so both sides must
 * join source and key in the same order and charset. All four methods are static synchronized, so
 * every call shares one lock on the class.
 */
package com.nnk.utils.encry;

import com.nnk.utils.http.utils.StringUtil;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 *  MD5加密验签
 * 
 */
public class SignSecurityUtils
{

    /**
     * 签名并返回签名信息
     * @param sourceStr
     * @param md5Key
     * @param charset
     * @return
     * @throws IllegalAccessException 
     */
    public synchronized static String sign(String sourceStr, String md5Key, String charset) throws IllegalAccessException
    {
        // Any empty source, key or charset name is rejected with IllegalAccessException before
        // hashing; the two-argument overloads reach this point with "utf-8".
        if(StringUtil.isAnyEmpty(sourceStr, md5Key, charset))
        {
            throw new IllegalAccessException("sign args is error");
        }
        // The source comes first and the key is appended, so source "a=1" with key "k" hashes the
        // text "a=1k".
        StringBuilder encryBuilder = new StringBuilder(sourceStr).append(md5Key);
        byte[] encryBytes = encryBuilder.toString().getBytes(Charset.forName(charset));
        String sign = MD5Util.getMD5String(encryBytes);
        return sign;
    }
    
    /**
     * 签名并返回签名信息
     * @param sourceStr
     * @param md5Key
     * @return
     * @throws IllegalAccessException 
     */
    public synchronized static String sign(String sourceStr, String md5Key) throws IllegalAccessException
    {
        return sign(sourceStr, md5Key, "utf-8");
    }
    
    /**
     * 签名检查 --
     * @param sourceStr
     * @param md5Key
     * @param signStr
     * @return
     * @throws IllegalAccessException 
     */
    public synchronized static boolean checkSign(String sourceStr, String md5Key, String signStr) throws IllegalAccessException
    {
        return checkSign(sourceStr, md5Key, signStr, "utf-8");
    }
    
    /**
     * 签名检查 --
     * @param sourceStr
     * @param md5Key
     * @param signStr
     * @param charset
     * @return
     * @throws IllegalAccessException 
     */
    public synchronized static boolean checkSign(String sourceStr, String md5Key, String signStr, String charset) throws IllegalAccessException
    {
        boolean check = false;
        // An empty expected signature throws rather than returning false.
        if(StringUtil.isEmpty(signStr))
        {
            throw new IllegalAccessException("sign is empty");
        }
        
        String anSignStr = sign(sourceStr, md5Key, charset);
        // Compares the UTF-8 bytes of both signatures, so a difference in length or letter case
        // gives false rather than an exception.
        if(MessageDigest.isEqual(anSignStr.getBytes(StandardCharsets.UTF_8), signStr.getBytes(StandardCharsets.UTF_8)))
        {
            check = true;
        }
        
        return check;
    }

}
