package com.nordaren.utils.xml;

/**
 * Base of the classes {@link XmlParser} fills from XML elements. The parser sets the
 * {@code @PwXmlAttr} fields from the element's attributes, then calls {@link #read} with the
 * parser positioned on the element, so a subclass can read anything more it needs.
 */
public abstract class XmlElementBase {

    /** Called with the XmlPullParser positioned on this element, after its attributes are set. */
    public abstract void read(Object source);

    /** Called with the target a writer puts this element into. */
    public abstract void write(Object target);
}
