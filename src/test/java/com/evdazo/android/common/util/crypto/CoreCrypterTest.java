package com.evdazo.android.common.util.crypto;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The code logger's challenge and the check of its response (the desktop menu's "Send logs"). */
@RunWith(RobolectricTestRunner.class)
public class CoreCrypterTest {

    @Test
    public void codeLoggerChallengesDifferAndAnyOtherResponseIsRefused() {
        byte[] challenge = MclCrypterImpl.generateChallenge();
        assertFalse(Arrays.equals(challenge, MclCrypterImpl.generateChallenge()));
        assertFalse(MclCrypterImpl.authenticateCodeLogger(new byte[20], challenge));
    }
}
