/*
 * Older mapping of the "country" XML element that binds both its "code" and "value" attributes to
 * fields through annotations; read and write do nothing, and the getters return the mapped
 * strings.
 */
package geo;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;

import com.nordaren.utils.xml.XmlElementBase;

/**
 * Country code of an country in xml id file.
 */
@PwXmlElement(xmlTag = "country")
@Deprecated
public class LegacyCountryCode extends XmlElementBase {
    @PwXmlAttr(xmlAttr = "code")
    private String code;
    @PwXmlAttr(xmlAttr = "value")
    private String value;

    @Override
    public void read(Object o) {

    }

    @Override
    public void write(Object o) {

    }

    public String getValue() {
        return value;
    }

    public String getCode() {
        return code;
    }
}
