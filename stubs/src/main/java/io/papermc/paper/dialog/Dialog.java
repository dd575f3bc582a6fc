// Stand-in for Paper's API: only what the NiceLife plugin calls, written for the stand-in server in stubs/.
package io.papermc.paper.dialog;

import java.util.List;
import java.util.StringJoiner;
import java.util.function.Consumer;

import io.papermc.paper.registry.data.dialog.ActionButton;
import io.papermc.paper.registry.data.dialog.DialogBase;
import io.papermc.paper.registry.data.dialog.type.DialogType;
import net.kyori.adventure.dialog.DialogLike;
import org.bukkit.Server;

/** A dialog screen: a title, a body and buttons that a player can press. */
public final class Dialog implements DialogLike {
    private DialogBase base;
    private DialogType type;

    private Dialog() {}

    public interface Factory { Builder empty(); }

    public final class Builder {
        public Builder type(DialogType t) { type = t; return this; }
        public Builder base(DialogBase b) { base = b; return this; }
    }

    public static Dialog create(Consumer<Factory> value) {
        Dialog dialog = new Dialog();
        value.accept(() -> dialog.new Builder());
        return dialog;
    }

    public List<ActionButton> buttons() { return type.buttons(); }

    /** "title | body | 1) first  2) second" */
    public String describe() {
        StringJoiner s = new StringJoiner(" | ");
        s.add(Server.plain(base.title()));
        base.body().forEach(b -> s.add(Server.plain(b.text())));
        StringJoiner buttons = new StringJoiner("  ");
        for (int i = 0; i < buttons().size(); i++) buttons.add((i + 1) + ") " + Server.plain(buttons().get(i).label()));
        return s.add(buttons.toString()).toString();
    }
}
