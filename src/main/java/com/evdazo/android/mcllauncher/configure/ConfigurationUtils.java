package com.evdazo.android.mcllauncher.configure;

import android.net.ProxyInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;

import com.evdazo.android.common.util.crypto.MclCrypterImpl;
import com.evdazo.android.mcllauncher.configure.model.ConfigurationHeader;
import com.evdazo.android.mcllauncher.configure.model.DecryptException;
import com.evdazo.util.StringUtil;

import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

/**
 * Helpers of the configure-by-barcode screens: reading a configuration payload (barcode, NFC tag or .mcfg file)
 * and the proxy of a Wi-Fi configuration.
 */
public class ConfigurationUtils {

    /**
     * Decodes a configuration payload: a header line {@code [U|pinRequired|expiry|crc32|encryptionVersion]}, a
     * carriage return, then the configuration, encrypted with the PIN (or an empty key) unless the encryption
     * version is 0. The CRC-32 of the plain configuration must match the header's.
     *
     * @throws DecryptException when the payload cannot be read, a PIN is missing, or the result is not the one the
     *                          header announces (wrong PIN)
     */
    public static byte[] decodeQRData(String data, String pin) throws DecryptException {
        int end = data == null ? -1 : data.indexOf('\r');
        if (end < 0) {
            throw new DecryptException("Invalid configuration data");
        }
        ConfigurationHeader header;
        try {
            header = new ConfigurationHeader(data.substring(0, end));
        } catch (RuntimeException e) {
            throw new DecryptException("Invalid configuration header", e);
        }
        String body = data.substring(end + 1).trim();
        if (header.isPinRequired() && StringUtil.isEmpty(pin)) {
            throw new DecryptException("A PIN code is required for this configuration");
        }
        String plain;
        if (header.getEncriptionVersion() == 0) {
            plain = body;
        } else {
            try {
                plain = new MclCrypterImpl().decrypt(header.isPinRequired() ? pin : "", body);
            } catch (RuntimeException e) {
                throw new DecryptException(header.isPinRequired() ? "Wrong PIN code" : "Configuration cannot be decrypted", e);
            }
        }
        byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
        CRC32 crc = new CRC32();
        crc.update(bytes);
        if (!StringUtil.isEmpty(header.getCrc32()) && crc.getValue() != Long.parseLong(header.getCrc32(), 16)) {
            throw new DecryptException(header.isPinRequired() ? "Wrong PIN code" : "Configuration is corrupted");
        }
        return bytes;
    }

    /**
     * Sets the proxy of a Wi-Fi configuration: a PAC file when {@code pac} is given, else a host and port with the
     * comma-separated hosts that bypass it.
     */
    public static void setupProxy(WifiConfiguration wifiConfig, String host, int port, String bypassList, Uri pac) {
        if (pac != null) {
            wifiConfig.setHttpProxy(ProxyInfo.buildPacProxy(pac));
        } else {
            String[] exclusions = StringUtil.isEmpty(bypassList) ? new String[0] : bypassList.split("\\s*[,;]\\s*");
            wifiConfig.setHttpProxy(ProxyInfo.buildDirectProxy(host, port, java.util.Arrays.asList(exclusions)));
        }
    }
}
