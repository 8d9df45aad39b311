/*
 * Parses notification specs from JSON and checks how localized texts are picked and which broken
 * specs are flagged as errors.
 */
package com.velvanor.android.pullnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationImplTest {
    /**
     * Each localized value equals its own key, so the assertions show which locale entry was
     * chosen.
     */
    private static final String SPEC = "{\"package\":\"p\",\"sequence\":7,\"uri\":\"http://n.example/7\","
            + "\"message\":{\"en\":\"Hello\",\"ja_JP\":\"ja_JP\"},\"okButton\":{\"ja\":\"ja\"}}";

    private static NotificationImpl parse(String json) throws Exception {
        // The package id must match the spec's "package" field; the error cases below change it.
        return new NotificationImpl(new JSONObject(json), new RequestAttributes().packageId("p"));
    }

    @Test
    public void textsFollowTheLocaleThenEnglish() throws Exception {
        NotificationImpl n = parse(SPEC);
        assertEquals("ja_JP", n.getMessageForLocale(Locale.JAPAN));
        // ja_XX has no exact entry and the message has no plain "ja" key, so it falls back to
        // English.
        assertEquals("Hello", n.getMessageForLocale(new Locale("ja", "XX")));
        assertEquals("ja", n.getPositiveButtonTitleForLocale(Locale.JAPAN));
        // The button has only a "ja" entry, so JAPAN matches by language while US has neither a
        // match nor an English fallback and gets null.
        assertNull(n.getPositiveButtonTitleForLocale(Locale.US));
    }

    @Test
    public void incompleteSpecsAreErrors() throws Exception {
        // Each variant breaks one field: a package mismatch, sequence -1, an empty uri, or a
        // renamed message key.
        String[] bad = {SPEC.replace("\"p\"", "\"q\""), SPEC.replace("7,", "-1,"), SPEC.replace("http://n.example/7", ""),
                SPEC.replace("\"message\"", "\"msg\"")};
        for (String json : bad) {
            assertTrue(json, parse(json).isError());
        }
    }
}
