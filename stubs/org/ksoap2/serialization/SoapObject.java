// Stand-in for the ksoap2 library (served by no registry here), for runs and tests on this machine:
// a SOAP call, its method name and namespace and its properties in order.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    final String namespace;
    final String name;
    final List<String[]> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, String value) {
        properties.add(new String[] {name, value});
        return this;
    }

    public String getName() {
        return name;
    }
}
