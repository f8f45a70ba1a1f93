/*
 * Holds a device's language index and three on/off switches as plain ints, as passed with the P2P
 * get and set answers. clone copies all four ints and equals compares all four, so a clone equals
 * its source until one of its fields is set.
 */
package com.rl.p2plib.bean;

/**
 * A device's system settings. Switches are 1 for on and 0 for off.
 */
public class DevSysSet implements Cloneable {

    /** Names of languages 0, 1 and 2. */
    private static final String[] LANGUAGES = {"English", "Chinese", "Spanish"};

    private int language;
    private int enableAutomicUpdate;
    private int enablePreviewUnlock;
    private int enableRingingButton;

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public String getLanguageStr() {
        // Indexes outside 0 to 2 show as the bare number; for example, 5 gives "5".
        return language >= 0 && language < LANGUAGES.length ? LANGUAGES[language] : String.valueOf(language);
    }

    public int getEnableAutomicUpdate() {
        return enableAutomicUpdate;
    }

    public void setEnableAutomicUpdate(int enableAutomicUpdate) {
        this.enableAutomicUpdate = enableAutomicUpdate;
    }

    public int getEnablePreviewUnlock() {
        return enablePreviewUnlock;
    }

    public void setEnablePreviewUnlock(int enablePreviewUnlock) {
        this.enablePreviewUnlock = enablePreviewUnlock;
    }

    public int getEnableRingingButton() {
        return enableRingingButton;
    }

    public void setEnableRingingButton(int enableRingingButton) {
        this.enableRingingButton = enableRingingButton;
    }

    @Override
    public Object clone() {
        try {
            // Cannot throw, since the class implements Cloneable; the copy holds the same four
            // ints.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DevSysSet)) {
            return false;
        }
        DevSysSet other = (DevSysSet) o;
        return language == other.language && enableAutomicUpdate == other.enableAutomicUpdate
                && enablePreviewUnlock == other.enablePreviewUnlock && enableRingingButton == other.enableRingingButton;
    }

    @Override
    public int hashCode() {
        // Packs the fields base 2; for example, language 2 with all switches on gives
        // ((4+1)*2+1)*2+1 = 23. Equal objects always give equal codes.
        return ((language * 2 + enableAutomicUpdate) * 2 + enablePreviewUnlock) * 2 + enableRingingButton;
    }
}
