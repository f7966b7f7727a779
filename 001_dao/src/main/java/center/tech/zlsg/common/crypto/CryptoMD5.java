/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex; a null text
 * throws.
 */
package center.tech.zlsg.common.crypto;

import java.nio.charset.StandardCharsets;

import org.springframework.util.DigestUtils;

public class CryptoMD5 {

    /**
     * 小写十六进制MD5(UTF-8)
     */
    public static String hex(String text) {
        return DigestUtils.md5DigestAsHex(text.getBytes(StandardCharsets.UTF_8));
    }
}
