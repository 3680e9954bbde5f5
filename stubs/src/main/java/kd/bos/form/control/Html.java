// Stand-in for the platform's HTML control: keeps the content set on it.
package kd.bos.form.control;

public class Html extends Control {
    private String content;

    /** Sets the HTML content (the platform spells it this way). */
    public void setConent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
