// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.registry.data.dialog.body;

import net.kyori.adventure.text.Component;

public record DialogBody(Component text) {
    public static DialogBody plainMessage(Component text) { return new DialogBody(text); }
}
