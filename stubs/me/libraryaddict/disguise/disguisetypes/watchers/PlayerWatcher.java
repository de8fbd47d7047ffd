// Stand-in for the LibsDisguises API (not served here); see README.md.
package me.libraryaddict.disguise.disguisetypes.watchers;

public class PlayerWatcher extends LivingWatcher {
}
