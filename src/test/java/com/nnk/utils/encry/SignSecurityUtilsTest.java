/*
 * Checks SignSecurityUtils: sign of a source and a key gives a fixed lowercase hex string, and
 * checkSign accepts it for the same source and rejects it after one character changes. An empty
 * source, or an empty sign, makes either method throw IllegalAccessException.
 */
package com.nnk.utils.encry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class SignSecurityUtilsTest
{

    @Test
    void signIsLowercaseMd5OfSourceAndKey() throws Exception
    {
        String sign = SignSecurityUtils.sign("abc", "key");
        assertEquals("11e74c87d199c94fd4c02322b42391dd", sign);
        assertTrue(SignSecurityUtils.checkSign("abc", "key", sign));
        // Only the source differs from the signed input, so the mismatch must come from the
        // source.
        assertFalse(SignSecurityUtils.checkSign("abd", "key", sign));
    }

    @Test
    void emptyArgumentThrows()
    {
        assertThrows(IllegalAccessException.class, () -> SignSecurityUtils.sign("", "key"));
        assertThrows(IllegalAccessException.class, () -> SignSecurityUtils.checkSign("abc", "key", ""));
    }
}
