/*
 * Parts form a tree linked both ways, because the constructor adds each part to its parent's
 * children. Look-ups climb to the root through parents and search down through children, and the
 * layout type lives on the root.
 */
package mellevex.layout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/** A node of a layout tree, with its properties; the root's "layoutType" is the layout type. */
public class LayoutPart {
    public static final OperatingMode EDITING = OperatingMode.EDITING;

    protected LayoutPart m_parent;
    protected List<LayoutPart> m_children = new Vector<LayoutPart>();
    protected Map<String,String> m_properties = new HashMap<String,String>();

    public LayoutPart(LayoutPart parent) {
        m_parent = parent;
        if (parent != null) {
            // This registration is what makes a child reachable by getDescendant; parts are never
            // removed.
            parent.m_children.add(this);
        }
    }

    public String getProperty(String name) {
        return m_properties.get(name);
    }

    public String getProperty(String name, String dflt) {
        String value = m_properties.get(name);
        return value != null ? value : dflt;
    }

    public void setProperty(String name, String value) {
        m_properties.put(name, value);
    }

    public LayoutPart getRoot() {
        // Climbs parent links until a part without a parent.
        return m_parent == null ? this : m_parent.getRoot();
    }

    /** The part of this subtree whose "id" property is id, null when there is none. */
    public LayoutPart getDescendant(String id) {
        // A part without an "id" property never matches.
        if (id.equals(getProperty("id"))) {
            return this;
        }
        // Depth-first in insertion order; with duplicate ids the first match found wins.
        for (LayoutPart child : m_children) {
            LayoutPart found = child.getDescendant(id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Reads only this part's own property, not the root's.
     */
    public String getLayoutType() {
        return getProperty("layoutType");
    }

    /** "pacsStudy.edit" gives "pacsStudy". */
    public static String getShortLayoutType(String layoutType) {
        if (layoutType == null || layoutType.indexOf('.') == -1) {
            return layoutType;
        }
        // Cuts at the first dot: "a.b.c" gives "a".
        return layoutType.substring(0, layoutType.indexOf('.'));
    }
}
