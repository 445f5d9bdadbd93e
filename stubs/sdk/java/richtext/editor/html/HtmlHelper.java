/* Stand-in for an unpublished rich-text module (richtext.editor.html) that no registry serves: prepares stored HTML for the editor view. */
package richtext.editor.html;

public class HtmlHelper {
    /** Null becomes empty; line breaks outside tags become <br>. */
    public static String processHtml(String html) {
        if (html == null) {
            return "";
        }
        return html.replace("\r\n", "\n").replace("\n", "<br>");
    }
}
