/*
 * Renders a rich-text field. In editing mode it emits a script call to writeRichText with the form
 * input name, the escaped HTML and a width; otherwise it wraps the HTML in a div. The stored HTML
 * is kept only when the plain value matches the stored checksum; if not, the HTML-encoded plain
 * value is shown instead. Kept HTML that contains closing divs goes through cleanUpHTML, which
 * strips margin-left indentation divs and turns report alignment classes into align attributes.
 * printIncludeAndInit writes the editor's script includes and its initRTE call to the session
 * output.
 */
package mellevex.layout.macro.input;

import mellevex.exception.IMException;
import mellevex.imsession.IMSession;
import mellevex.layout.LayoutPart;
import mellevex.layout.OperatingMode;
import mellevex.layout.datasource.DBLayoutDataSource;
import mellevex.layout.datasource.LayoutDataSource;
import mellevex.util.Helper;
import mellevex.util.JSHelper;

import java.io.IOException;

public class RichTextAreaInputMacro extends TextInputMacro {

	public static final String WIDTH="width";
	
  /**
   * Makes HTML fit inside a single-quoted JavaScript string in a script block. Four characters are
   * first mapped to straight quotes, so mapped single quotes then also become &#39;. Line breaks
   * become spaces and backslashes are doubled. The "</" to "<\/" step comes last so its added
   * backslash is not doubled again.
   */
  public static String rteSafe(String html) {
    return html.replace('\u0091','\'').replace('\u0092','\'').replace("'","&#39;").replace('\u0093','"').replace('\u0094','"').replace('\n',' ').replace('\r',' ').replace("\\","\\\\").replace("</","<\\/");
  }
  
  public static void printIncludeAndInit(IMSession session) throws IOException {
    JSHelper.printJsInclude(session.out,"/cases/js/rte_lang/en.js");
    JSHelper.printJsInclude(session.out,"/cases/js/richtext.js");
    session.out.println("\n<SCRIPT LANGUAGE=\"JavaScript\">\n\tinitRTE(\"/cases/rtef/images/\", \"/cases/rtef/\", \"\");\n</script>");
  }
  
  
  /**
   * Passed verbatim into the writeRichText call unless the width property overrides it.
   */
  protected String width  = "100%";

  public RichTextAreaInputMacro(LayoutPart parent) { super(parent); }

  @Override
  public void checkProperties() throws IMException {
    super.checkProperties();
    width  = getProperty(WIDTH, width);
  }
  
  public static String cleanUpHTML(String html) {
	Helper.DEBUG("cleanUpHTML: " + html);
	String original = html;
	// Searches run on a lower-cased copy so that tag case does not matter; the indices found are
	// applied to the original text.
	String htmlLowerCase = html.toLowerCase();
	String startString = "<div style=margin-left:";
	// strip each indentation div together with its matching closing tag
    while (htmlLowerCase.indexOf(startString) != -1) {
		int start, end = -1;
		start = htmlLowerCase.indexOf(startString);
		// Starts at depth 1 for the matched div and scans from one past its start. Each "<div"
		// raises the depth and each "</div>" lowers it, until the matching close is found.
		int depth = 1;
		int pos = start + 1;
		while (depth > 0) {
			int closePos = htmlLowerCase.indexOf("</div>", pos);
			int openPos = htmlLowerCase.indexOf("<div", pos);
			if (openPos < 0 || closePos < openPos) {
				end = closePos;
				pos = end + 1;
				depth--;
				// No remaining close while depth is still above zero means the div is never
				// closed.
				if (end < 0) {
					throw new RuntimeException("malformed html content: " + original);
				}
			} else {
				pos = openPos + 1;
				depth++;
			}
		}
		// The closing tag is cut first. It lies after start, so start stays valid for cutting the
		// opening tag up to its '>'. Example: "<div style=margin-left:40px>a<div>b</div></div>"
		// becomes "a<div>b</div>".
		String html1 = html.substring(0, end) + html.substring(end+6);
		int tagEnd = html1.indexOf('>', start);
		html = html1.substring(0, start) + html1.substring(tagEnd+1);
		htmlLowerCase = html.toLowerCase();
	}
    // The class values are matched only in this exact unquoted form.
    html = Helper.replaceCaseInsensitively(html, "<div class=report_left>", "<div align=\"left\">");
    html = Helper.replaceCaseInsensitively(html, "<div class=report_center>", "<div align=\"center\">");
    html = Helper.replaceCaseInsensitively(html, "<div class=report_right>", "<div align=\"right\">");
    return html;
  }

  @Override
  public String getHtml(String fieldId, OperatingMode mode, LayoutDataSource ds, String placeHolder) {
	    String value = getValue(ds, placeHolder);
	    // A null value or null stored HTML is treated as empty text.
	    if (value == null) { value = ""; }
	    String html = getHTMLValue(ds);
	    if (html == null) { html = ""; }
	    String htmlChecksum = getChecksum(ds);
	    // If the checksum does not match, the stored HTML is dropped and the plain value is
	    // encoded in its place.
	    if (!isEquivalent(value, htmlChecksum)) {
	        Helper.DEBUG("checksum failed: " + htmlChecksum + " VS " + createChecksum(value));
	    	html = Helper.htmlEncode(value, false, true);
	    } else {
	    	if (html.toLowerCase().contains("</div>")) {
	    		html = cleanUpHTML(html);
	    	} else {
	    		Helper.DEBUG("no conversion needed");
	    	}
	    }
	    
	    // Both the editing mode and an editable field are needed for the editor; otherwise a
	    // read-only div is returned.
	    if (mode.equals(EDITING) && ds.isEditable(m_field)) {
	    	String fname = ds.getFormInputName(m_field);

	      return "<script language=\"JavaScript\" type=\"text/javascript\">\nwriteRichText('" + fname + "', '" + 
	    						   rteSafe(html) + "', '', '" + width + "', true);\n" + "</script>";
	    
	    } else {
	    	return "<DIV class=\"rteIntDiv\">"+ html +"</DIV>";
	    }
  }
  
  /**
   * Uses the UI name when one exists, else falls back to the raw field ID.
   */
  protected String getFieldName() {
      String name = getFieldUIName(m_field.m_sfieldID);
      if (name != null) return name;
      return m_field.m_sfieldID;
  }

  @Override
  protected String getValue(LayoutDataSource ds) {
	  // Delegates with a null placeholder.
	  return getValue(ds, null);
  }

public String getFocusID(DBLayoutDataSource d) {
	return null;
}
}
