// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes;

import me.libraryaddict.disguise.disguisetypes.watchers.FlagWatcher;

public abstract class Disguise {
    public abstract FlagWatcher getWatcher();

    // Sounds are the clients' part, which the stand-in does not play.
    public void setReplaceSounds(boolean replaceSounds) {
    }
}
