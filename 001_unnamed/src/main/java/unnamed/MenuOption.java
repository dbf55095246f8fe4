package unnamed;

public final class MenuOption extends TextItem {
    public Game commandSink;

    public MenuOption(String text, int x, int y, int width, int height) {
        super(text, x, y, width, height);
        // One string is used as caption, command and texts[3].
        super.texts[1] = super.texts[3] = super.texts[2] = text;
        super.intAttrs[0] = x;
        super.intAttrs[1] = y;
        super.intAttrs[2] = width;
        super.intAttrs[3] = height;
        super.selectable = true;
        super.kind = "B";
    }

    public final void attachListener(Listener listener) {
        super.listener = listener;
        setState(2);
        // Attaching a listener fires at once, so commandSink and listener must already be set.
        onFire();
    }

    public final void onFire() {
        // The command runs before the listener is told, the reverse of the order TileGrid uses.
        this.commandSink.runCommand(super.texts[2]);
        super.listener.notifyStep(2);
        select();
    }
}
