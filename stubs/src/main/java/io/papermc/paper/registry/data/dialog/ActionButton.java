// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.registry.data.dialog;

import io.papermc.paper.registry.data.dialog.action.DialogAction;
import net.kyori.adventure.text.Component;

public record ActionButton(Component label, Component tooltip, DialogAction action) {
    public static Builder builder(Component label) { return new Builder(label); }

    public static final class Builder {
        private final Component label;
        private Component tooltip;
        private DialogAction action;

        private Builder(Component label) { this.label = label; }

        public Builder tooltip(Component t) { tooltip = t; return this; }
        public Builder action(DialogAction a) { action = a; return this; }
        public ActionButton build() { return new ActionButton(label, tooltip, action); }
    }
}
