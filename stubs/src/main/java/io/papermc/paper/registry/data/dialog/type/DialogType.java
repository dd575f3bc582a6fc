// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.registry.data.dialog.type;

import java.util.List;

import io.papermc.paper.registry.data.dialog.ActionButton;

/** A dialog with several action buttons. */
public record DialogType(List<ActionButton> buttons) {
    public static Builder multiAction(List<ActionButton> buttons) { return new Builder(buttons); }

    public record Builder(List<ActionButton> buttons) {
        public DialogType build() { return new DialogType(List.copyOf(buttons)); }
    }
}
