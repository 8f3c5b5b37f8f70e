package org.taltevik.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.taltevik.DataType;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads an import document:
 * <pre>
 * &lt;import&gt;
 *   &lt;dataTypes&gt;
 *     &lt;dataType name="latitude" type="float"/&gt;            (see DataType for the types)
 *   &lt;/dataTypes&gt;
 *   &lt;entities&gt;
 *     &lt;Page guid="1001" [timestamp="ms"] latitude="50.08" ...&gt;  (element name = entity name)
 *       [&lt;photos&gt;&lt;Photo ref="3001"/&gt;&lt;/photos&gt;]       (relation: the related guids)
 *       [&lt;gpxPathCommand value="..."/&gt;]                  (command: name + "Command", a value)
 *     &lt;/Page&gt;
 *   &lt;/entities&gt;
 * &lt;/import&gt;
 * </pre>
 */
public final class XMLUtils {

    private static final String COMMAND_SUFFIX = "Command";

    private XMLUtils() {
    }

    /** The dataType declarations of the document. */
    public static Iterable<DataTypeAttribute> attributeDataTypeIterator(Document doc) {
        List<DataTypeAttribute> result = new ArrayList<DataTypeAttribute>();
        for (Element dataTypes : children(doc.getDocumentElement(), "dataTypes")) {
            for (Element dataType : children(dataTypes, "dataType")) {
                result.add(new DataTypeAttribute(dataType.getAttribute("name"), DataType.fromName(dataType.getAttribute("type"))));
            }
        }
        return result;
    }

    /** The entity elements of the document, in document order. */
    public static Iterable<XmlEntity> entityIterator(Document doc) {
        List<XmlEntity> result = new ArrayList<XmlEntity>();
        for (Element entities : children(doc.getDocumentElement(), "entities")) {
            for (Element entity : children(entities, null)) {
                result.add(new XmlEntity(entity));
            }
        }
        return result;
    }

    /** Every element below root whose name ends in "Command". */
    public static CommandIterator commandIterator(Element root) {
        CommandIterator result = new CommandIterator();
        collectCommands(root, result.commands);
        return result;
    }

    private static void collectCommands(Element parent, List<CommandElement> commands) {
        for (Element child : children(parent, null)) {
            if (child.getNodeName().endsWith(COMMAND_SUFFIX)) {
                commands.add(new CommandElement(child));
            } else {
                collectCommands(child, commands);
            }
        }
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && (name == null || name.equals(node.getNodeName()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    public static class DataTypeAttribute {

        private final String name;
        private final DataType dataType;

        DataTypeAttribute(String name, DataType dataType) {
            this.name = name;
            this.dataType = dataType;
        }

        public String getName() {
            return name;
        }

        public DataType getDataType() {
            return dataType;
        }
    }

    /** An entity element: its name is the entity's, its attributes other than guid and timestamp are values. */
    public static class XmlEntity {

        private static final String GUID = "guid";
        private static final String TIMESTAMP = "timestamp";

        private final Element element;

        public XmlEntity(Element element) {
            this.element = element;
        }

        public String getEntityName() {
            return element.getNodeName();
        }

        public long getGuid() {
            return Long.parseLong(element.getAttribute(GUID).trim());
        }

        /** Null when the element has none. */
        public Long getTimestamp() {
            String timestamp = getAttributeValue(TIMESTAMP);
            return timestamp != null ? Long.valueOf(timestamp.trim()) : null;
        }

        public Iterable<String> getAttributeNames() {
            List<String> names = new ArrayList<String>();
            NamedNodeMap attributes = element.getAttributes();
            for (int i = 0; i < attributes.getLength(); i++) {
                String name = ((Attr) attributes.item(i)).getName();
                if (!GUID.equals(name) && !TIMESTAMP.equals(name)) {
                    names.add(name);
                }
            }
            return names;
        }

        /** Null when the element has no such attribute. */
        public String getAttributeValue(String name) {
            return element.hasAttribute(name) ? element.getAttribute(name) : null;
        }

        public Element getRawXmlElement() {
            return element;
        }
    }

    /** A command element: its name less "Command" names the data type, its value attribute the value. */
    public static class CommandElement {

        private final Element element;

        CommandElement(Element element) {
            this.element = element;
        }

        /** Name of the element the command sits in. */
        public String getEntityName() {
            return element.getParentNode().getNodeName();
        }

        public String getCommandName() {
            String name = element.getNodeName();
            return name.substring(0, name.length() - COMMAND_SUFFIX.length());
        }

        public String getCommandValue() {
            return element.getAttribute("value");
        }
    }

    public static class CommandIterator implements Iterable<CommandElement> {

        private final List<CommandElement> commands = new ArrayList<CommandElement>();

        @Override
        public Iterator<CommandElement> iterator() {
            return commands.iterator();
        }
    }
}
