// Stand-in for the ksoap2 library (served by no registry here), for runs and tests on this machine:
// a text value read from a SOAP reply.
package org.ksoap2.serialization;

public class SoapPrimitive {

    final String namespace;
    final String name;
    final String value;

    SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
