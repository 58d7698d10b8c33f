/*
 * Maps a "country" XML element's "code" attribute onto a field through annotations; read and write
 * do nothing, and getCode returns the mapped value.
 */
package geo;

import com.nordaren.utils.xml.annotation.PwXmlAttr;
import com.nordaren.utils.xml.annotation.PwXmlElement;

import com.nordaren.utils.xml.XmlElementBase;

/**
 * Country code of an country in xml id file.
 */
@PwXmlElement(xmlTag = "country")
public class CountryCode extends XmlElementBase {
    @PwXmlAttr(xmlAttr = "code")
    private String code;

    @Override
    public void read(Object o) {

    }

    @Override
    public void write(Object o) {

    }

    public String getCode() {
        return code;
    }
}
