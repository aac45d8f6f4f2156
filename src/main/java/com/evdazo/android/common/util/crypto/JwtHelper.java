package com.evdazo.android.common.util.crypto;

import android.util.Base64;

import com.evdazo.android.common.util.NamedVariableProvider;

import java.nio.charset.StandardCharsets;

/**
 * JSON Web Tokens with which the device authenticates to the staging server (manual pairing): HS256, signed with
 * the device's serial number, the same one the requests carry as MCL-SourceID.
 */
public class JwtHelper {

    private static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    /**
     * @param accountCode the account the device pairs with (subject)
     * @param expiresAt   expiry time in milliseconds since the epoch
     */
    public static String generateJwt(String accountCode, long expiresAt) {
        String usn = NamedVariableProvider.getInstance().getDeviceUsn();
        String header = encode("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = encode(("{\"sub\":\"" + accountCode + "\",\"iss\":\"" + usn + "\",\"exp\":" + (expiresAt / 1000) + "}")
                .getBytes(StandardCharsets.UTF_8));
        String signingInput = header + "." + payload;
        byte[] signature = MclCrypterImpl.hmacSha1(signingInput.getBytes(StandardCharsets.UTF_8), usn, "HmacSHA256");
        return signingInput + "." + encode(signature);
    }
}
