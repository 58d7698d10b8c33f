package com.nordaren.utils.xml;

import android.content.Context;
import android.util.Xml;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Reads the elements of an XML file in the app's assets into objects: every element whose tag is
 * the class's {@code @PwXmlElement} tag becomes one object, its {@code @PwXmlAttr} fields set
 * from the attributes of the same name.
 */
public final class XmlParser {
    private XmlParser() {
    }

    /**
     * @param parentTag when not null, only elements directly inside an element with this tag
     *                  are read
     */
    public static <T extends XmlElementBase> ArrayList<T> parse(Context context, String assetName, Class<T> type,
            String parentTag) throws IOException, XmlPullParserException, ReflectiveOperationException {
        PwXmlElement element = type.getAnnotation(PwXmlElement.class);
        if (element == null) {
            throw new IllegalArgumentException(type + " has no @PwXmlElement");
        }
        ArrayList<T> result = new ArrayList<>();
        try (InputStream in = context.getAssets().open(assetName)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            ArrayList<String> path = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    String parent = path.isEmpty() ? null : path.get(path.size() - 1);
                    if (element.xmlTag().equals(parser.getName()) && (parentTag == null || parentTag.equals(parent))) {
                        result.add(readElement(parser, type));
                    }
                    path.add(parser.getName());
                } else if (event == XmlPullParser.END_TAG) {
                    path.remove(path.size() - 1);
                }
            }
        }
        return result;
    }

    /** Same as {@link #parse}. */
    public static <T extends XmlElementBase> ArrayList<T> parseList(Context context, String assetName, Class<T> type,
            String parentTag) throws IOException, XmlPullParserException, ReflectiveOperationException {
        return parse(context, assetName, type, parentTag);
    }

    private static <T extends XmlElementBase> T readElement(XmlPullParser parser, Class<T> type)
            throws ReflectiveOperationException {
        T item = type.getDeclaredConstructor().newInstance();
        for (Class<?> c = type; c != null && c != XmlElementBase.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                PwXmlAttr attr = field.getAnnotation(PwXmlAttr.class);
                if (attr == null || field.getType() != String.class) {
                    continue;
                }
                String value = parser.getAttributeValue(null, attr.xmlAttr());
                if (value != null) {
                    field.setAccessible(true);
                    field.set(item, value);
                }
            }
        }
        item.read(parser);
        return item;
    }
}
