package com.android.ks.orange.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.ks.orange.KSApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void applicationStartsAndKeepsTheAccountEncrypted() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KSApplication);
        AppPrefs.getInstance().setAccountId("acc-42");
        AppPrefs.getInstance().setAccessTokenPwd("user-token");

        SharedPreferences raw = RuntimeEnvironment.getApplication()
                .getSharedPreferences(AppPrefs.prefsFileName, Context.MODE_PRIVATE);
        // The stored values are kept through OrangeCipher, not in plain text.
        assertFalse(raw.getAll().toString().contains("acc-42"));

        assertEquals("acc-42", AppPrefs.getInstance().getAccountId());
        assertEquals("user-token", AppPrefs.getInstance().getAccessTokenPwd());
    }
}
