// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.audience.Audience;
import net.kyori.adventure.text.event.ClickCallback;

/** A button's action: a callback that may be run as often as its options allow. */
public final class DialogAction {
    private final DialogActionCallback callback;
    private final ClickCallback.Options options;
    private int uses;

    private DialogAction(DialogActionCallback callback, ClickCallback.Options options) {
        this.callback = callback;
        this.options = options;
    }

    public static DialogAction customClick(DialogActionCallback callback, ClickCallback.Options options) {
        return new DialogAction(callback, options);
    }

    /** Runs the callback for who pressed; false once its uses are spent. */
    public boolean press(Audience who) {
        if (options.uses() != ClickCallback.UNLIMITED_USES && uses >= options.uses()) return false;
        uses++;
        callback.accept(null, who);
        return true;
    }
}
