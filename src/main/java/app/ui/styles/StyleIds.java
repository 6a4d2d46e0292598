package app.ui.styles;

public abstract class StyleIds {
    public static final int styleId = 2132017165;
}
