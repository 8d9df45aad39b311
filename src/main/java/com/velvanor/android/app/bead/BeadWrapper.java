/*
 * Pairs a Bead with the sid it came from; endAd ends the Bead once, ignoring
 * IllegalArgumentException, then drops it so later calls do nothing.
 */
package com.velvanor.android.app.bead;

import jp.beyond.sdk.Bead;

/**
 * Bead を保持するクラス．NULL は Bead を持たない
 */
class BeadWrapper {
    /**
     * Returned for missing entries; its Bead stays null, so endAd does nothing and getBead gives
     * null.
     */
    static BeadWrapper NULL = new BeadWrapper(null, null);

    private BeadWrapper() { this(null, null); }

    private Bead bead;
    public final String sid;

    public BeadWrapper(Bead bead, String sid) {
        this.bead = bead;
        this.sid = sid;
    }

    public Bead getBead() {
        return this.bead;
    }

    public void endAd() {
        if (bead != null) {
            // endAd が IllegalArgumentException を投げる場合は無視する
            try { bead.endAd(); } catch(IllegalArgumentException e) {}
            bead = null;
        }
    }
}
