// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.registry.data.dialog.action;

import net.kyori.adventure.audience.Audience;

/** What a button does when pressed; view holds the dialog's inputs (none here). */
public interface DialogActionCallback {
    void accept(Object view, Audience audience);
}
