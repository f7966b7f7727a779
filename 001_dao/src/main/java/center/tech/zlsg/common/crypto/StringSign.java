package center.tech.zlsg.common.crypto;

import java.util.Map;
import java.util.TreeMap;

public class StringSign {

    /**
     * The sign is the MD5 of the other parameters as name=value pairs in ascending name order,
     * joined by '&', with the key appended straight after.
     */
    public static boolean checkSign(Map<String, String> params, String key, String signName) {
        String sign = params.get(signName);
        if (sign == null) {
            return false;
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (entry.getKey().equals(signName)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sign.equalsIgnoreCase(CryptoMD5.hex(sb.append(key).toString()));
    }
}
