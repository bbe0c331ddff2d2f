/*
 * Thin wrapper over a JDOM2 element, with chainable calls for building and reading XML or
 * HTML-like trees. An instance comes from a name, an existing JDOM element, or a file or stream
 * parsed through newBuilder. Setters return this so calls can chain, and toString serialises the
 * wrapped node. Wrappers returned by child() share the underlying node, so changes made through
 * them show in the parent tree.
 */
package systems.welrinex.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.InputSource;

public class Element {
    /**
     * The wrapped JDOM node; every method reads or changes it in place.
     */
    org.jdom2.Element that;

    public Element(String name) {
        this.that = new org.jdom2.Element(name);
    }

    public org.jdom2.Element get(){
        return this.that;
    }

    public Element(org.jdom2.Element that) {
        this.that = that;
    }

    public Element(File file) throws Exception {
        // A missing or unreadable file throws FileNotFoundException before any parsing.
        if (!file.canRead()) {
            throw new FileNotFoundException();
        }
        System.out.println(file.getAbsoluteFile());
        this.that = newBuilder().build(file).getRootElement();
    }

    public Element(InputStream in) throws Exception {
        this.that = newBuilder().build(in).getRootElement();
    }

    // External entities and DTDs are never fetched
    private static SAXBuilder newBuilder() {
        // The false argument makes the builder non-validating.
        SAXBuilder builder = new SAXBuilder(false);
        builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
        return builder;
    }

    public Element setAttribute(String name, String value) {
        this.that.setAttribute(name, value);
        return this;
    }

    public String attr(String name) {
        return this.that.getAttributeValue(name);
    }

    public String text() {
        return this.that.getText();
    }

    public Element text(String text) {
        this.that.setText(text);
        return this;
    }

    public Element attr(String name, Object value) {
        // Calls value.toString(), so a null value throws NullPointerException.
        return setAttribute(name, value.toString());
    }

    public Element attr(String name, Object value, boolean visible) {
        if (visible) {
            return setAttribute(name, value.toString());
        }
        return this;
    }

    public Element setText(String text) {
        this.that.setText(text);
        return this;
    }

    public Element addContent(Content e) {
        this.that.addContent(e);
        return this;
    }

    public Element append(Content e) {
        this.that.addContent(e);
        return this;
    }

    public Element append(String s) {
        // Adds a new empty child element named s, not a text node.
        this.that.addContent(new Element(s).get());
        return this;
    }

    public Element appendTo(Element e) {
        // Adds this node to e. JDOM rejects a node that already has a parent, so a node being
        // moved must be detached first.
        e.addContent(this.that);
        return this;
    }

    public Element setAttributes(List attrs) {
        Iterator it = attrs.iterator();
        while (it.hasNext()) {
            // The list is raw and each item is cast to Attribute. A ClassCastException stops the
            // loop part way, leaving the earlier attributes set.
            that.setAttribute((Attribute) it.next());
        }
        return this;
    }

    public Element style(String key, String val) {
        Attribute att = this.that.getAttribute("style");
        if (att == null) {
            // Declarations are joined with ";". For example, style("display","none") then
            // style("color","red") gives "display:none;color:red". A key that is already present
            // is not checked, so repeated keys pile up.
            setAttribute("style", key + ":" + val);
        } else setAttribute("style", att.getValue() + ";" + key + ":" + val);
        return this;
    }

    public Element addClass(String val) {
        Attribute att = this.that.getAttribute("class");
        if (att == null) {
            // Classes are separated by spaces, and duplicates are not checked.
            setAttribute("class", val);
        } else setAttribute("class", att.getValue() + " " + val);
        return this;
    }

    public Element addClass(String val, boolean visible) {
        if (visible) {
            return addClass(val);
        }
        return this;
    }

    public Element visible(boolean visible) {
        // Only hides: visible(true) does not remove an earlier display:none.
        if (!visible) {
            style("display", "none");
        }
        return this;
    }

    public Element child(int index) {
        // Counts element children only, skipping text nodes; an out-of-range index throws
        // IndexOutOfBoundsException.
        return new Element(this.that.getChildren().get(index));
    }

    public Element child(String str) {
        return child(str, 0);
    }

    public Element child(String str, int position) {
        // Position counts only the children with that name; for example, child("td", 1) is the
        // second td.
        return new Element(this.that.getChildren(str).get(position));
    }

    @Override
    public String toString() {
        // The default XMLOutputter writes raw output without indentation.
        return new XMLOutputter().outputString(that);
    }
}
