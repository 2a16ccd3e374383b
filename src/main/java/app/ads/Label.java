/*
 * Keeps only the text argument; both font arguments are accepted but not stored.
 */
package app.ads;

public class Label {
    public String text;
    public Label(String fontasrc, String text, String fontName) {
        this.text = text;
    }
}
