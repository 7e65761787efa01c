/*
 * Stand-in for the ksoap2 SOAP client's SoapObject (not served by any registry): a named element
 * holding properties in the order they were added. A request is built from these; a response
 * element with child elements is read back as one.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo propertyInfo = new PropertyInfo();
        propertyInfo.setName(name);
        propertyInfo.setValue(value);
        return addProperty(propertyInfo);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }

    public Object getProperty(int index) {
        return properties.get(index).getValue();
    }

    /**
     * The value of the first property with this name, or null when there is none.
     */
    public Object getProperty(String name) {
        // Returning null here differs from ksoap2, whose SoapObject throws a RuntimeException for
        // an unknown property name.
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.getName())) {
                return propertyInfo.getValue();
            }
        }
        return null;
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo propertyInfo : properties) {
            if (name.equals(propertyInfo.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Name{Prop1=value1; Prop2=value2; }
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(name).append('{');
        for (PropertyInfo propertyInfo : properties) {
            text.append(propertyInfo.getName()).append('=').append(propertyInfo.getValue()).append("; ");
        }
        return text.append('}').toString();
    }
}
