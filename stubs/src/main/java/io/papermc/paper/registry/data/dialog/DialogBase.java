// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.registry.data.dialog;

import java.util.List;

import io.papermc.paper.registry.data.dialog.body.DialogBody;
import net.kyori.adventure.text.Component;

/**
 * Holds a dialog's title, body parts and escape flag; the builder starts with an empty body and
 * escape allowed.
 */
public record DialogBase(Component title, List<? extends DialogBody> body, boolean canCloseWithEscape) {
    public static Builder builder(Component title) { return new Builder(title); }

    public static final class Builder {
        private final Component title;
        private List<? extends DialogBody> body = List.of();
        private boolean canCloseWithEscape = true;

        private Builder(Component title) { this.title = title; }

        public Builder canCloseWithEscape(boolean v) { canCloseWithEscape = v; return this; }
        public Builder body(List<? extends DialogBody> b) { body = b; return this; }
        public DialogBase build() { return new DialogBase(title, body, canCloseWithEscape); }
    }
}
