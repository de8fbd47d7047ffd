// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.disguisetypes.watchers.FlagWatcher;

public abstract class Disguise {
    private boolean replaceSounds;

    public abstract FlagWatcher getWatcher();

    public boolean isReplaceSounds() {
        return replaceSounds;
    }

    public void setReplaceSounds(boolean replaceSounds) {
        this.replaceSounds = replaceSounds;
    }
}
