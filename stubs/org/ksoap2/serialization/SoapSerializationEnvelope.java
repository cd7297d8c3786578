// Stand-in for the ksoap2 library (served by no registry here), for runs and tests on this machine:
// writes the SOAP 1.1 request for one SoapObject and reads the reply's XResult text.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** True: the properties are in the call's namespace, as .NET services read them; false: unqualified. */
    public boolean dotNet;

    /** False: every property is written with xsi:type="xsd:string". */
    public boolean implicitTypes;

    private SoapObject bodyOut;
    private SoapPrimitive response;
    private String fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(SoapObject soapObject) {
        bodyOut = soapObject;
    }

    /** The result element's text from the last reply (null if it had none); a SOAP fault throws. */
    public Object getResponse() throws IOException {
        if (fault != null) throw new IOException("SOAP fault: " + fault);
        return response;
    }

    /** The request envelope, for HttpTransportSE. */
    public byte[] requestXml() {
        String call = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<v:Envelope xmlns:v=\"").append(ENV)
                .append("\" xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\"><v:Body>")
                .append('<').append(call).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(bodyOut.namespace)).append("\">");
        for (String[] p : bodyOut.properties) {
            x.append('<').append(p[0]).append(implicitTypes ? "" : " i:type=\"d:string\"").append('>')
                    .append(escape(p[1])).append("</").append(p[0]).append('>');
        }
        x.append("</").append(call).append("></v:Body></v:Envelope>");
        return x.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Reads a reply envelope: Body / XResponse / XResult, or Body / Fault / faultstring. */
    public void parseResponse(byte[] xml) throws IOException {
        response = null;
        fault = null;
        Element envelope;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml)).getDocumentElement();
        } catch (Exception e) {
            throw new IOException("Malformed SOAP reply", e);
        }
        Element body = child(envelope, "Body");
        Element first = body == null ? null : child(body, null);
        if (first == null) return;
        if (first.getLocalName().equals("Fault")) {
            Element text = child(first, "faultstring");
            fault = text == null ? "" : text.getTextContent();
            return;
        }
        Element result = child(first, null);
        if (result != null) response = new SoapPrimitive(result.getNamespaceURI(), result.getLocalName(), result.getTextContent());
    }

    private static String escape(String text) {
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The first child element of that local name, or the first of any name for null. */
    private static Element child(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
                return (Element) n;
        return null;
    }
}
