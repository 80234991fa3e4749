/*
 * Stand-in for the unserved in-app update library: the look of the dialog's cancel button.
 */
package f;

public class a_2 {
    public String style;
    public String text;
    public int icon;
    public int background;
    public int textColor;
    public int strokeColor;
    public float textSize;

    public void lA(String style) {
        this.style = style;
    }

    public void h(String text) {
        this.text = text;
    }

    public void f(int icon) {
        this.icon = icon;
    }

    public void i(int background) {
        this.background = background;
    }

    public void g(int strokeColor) {
        this.strokeColor = strokeColor;
    }

    public void h(int textColor) {
        this.textColor = textColor;
    }

    public void a(float textSize) {
        this.textSize = textSize;
    }
}
