package app.ui.ids;

/**
 * Holds one fixed int id; nothing here derives or checks it.
 */
public abstract class ViewIds {
    public static final int viewId = 2131362853;
}
