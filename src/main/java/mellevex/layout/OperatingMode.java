package mellevex.layout;

/** How a layout page is shown. */
public enum OperatingMode {
    /**
     * The two modes in which getHtml is asked to render a field.
     */
    VIEWING, EDITING
}
