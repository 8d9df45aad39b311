/*
 * Unit tests of VersionInfoImpl parsing a version spec. They cover whether an update is available,
 * how the message map falls back across locales, and which spec defects are reported as errors.
 * parse() builds the info from JSON with request options for package "p".
 */
package com.velvanor.android.updatechecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionInfoTest {
    /**
     * The message keys go from language to language_country to language_country_variant, so each
     * level of locale matching can be told apart.
     */
    private static final String SPEC = "{\"package\":\"p\",\"versionName\":\"2.1\",\"versionCode\":42,\"detailUri\":\"market://d\","
            + "\"message\":{\"en\":\"New\",\"ja\":\"ja\",\"ja_JP\":\"ja_JP\",\"pt_BR_xx\":\"pt_BR_xx\"}}";

    private static VersionInfoImpl parse(String json) throws Exception {
        return new VersionInfoImpl(new JSONObject(json), new UpdateCheckerRequestOptions().packageId("p"));
    }

    @Test
    public void updateOnlyForAHigherVersionCode() throws Exception {
        VersionInfoImpl info = parse(SPEC);
        // Only a strictly higher spec code counts: 41 < 42 is an update, while 42 and 43 are not.
        info.setCurrentVersionCode(41);
        assertTrue(info.isUpdateAvailable());
        info.setCurrentVersionCode(42);
        assertFalse(info.isUpdateAvailable());
        info.setCurrentVersionCode(43);
        assertFalse(info.isUpdateAvailable());
    }

    @Test
    public void messageFollowsTheLocaleThenEnglish() throws Exception {
        VersionInfoImpl info = parse(SPEC);
        // The most specific key wins, then the language alone; FRANCE has no French key, so it
        // falls back to "en".
        assertEquals("pt_BR_xx", info.getMessageForLocale(new Locale("pt", "BR", "xx")));
        assertEquals("ja_JP", info.getMessageForLocale(Locale.JAPAN));
        assertEquals("ja", info.getMessageForLocale(new Locale("ja", "XX")));
        assertEquals("New", info.getMessageForLocale(Locale.FRANCE));
    }

    @Test
    public void incompleteSpecsAreErrors() throws Exception {
        // Each variant breaks exactly one field: wrong package, versionCode -1, empty detailUri,
        // no message map, or no versionName.
        String[] bad = {SPEC.replace("\"p\"", "\"q\""), SPEC.replace("42", "-1"), SPEC.replace("market://d", ""),
                SPEC.replace("\"message\"", "\"msg\""), SPEC.replace("\"versionName\"", "\"name\"")};
        for (String json : bad) {
            // The JSON is passed as the assertion message, so a failure names the variant that was
            // accepted.
            assertEquals(json, UpdateChecker.ERROR_UNEXPECTED_RESPONSE, parse(json).getErrorCode());
        }
        assertFalse(parse(SPEC).isError());
    }
}
