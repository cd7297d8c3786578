// Stand-in for the payment gateway's SOAP service (RPPServiceCall, PullTransactionStatus and
// ReSendNotificationByRequestID), for runs and tests on this machine. It never reports a payment
// as made: every payment request stays UNPAID.
package stubserver;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

class Gateway {

    private static final String NS = "http://tempuri.org/";

    private final Map<String, String[]> payments = new HashMap<>();
    final List<Map<String, String>> resends = new ArrayList<>();
    private int nextRequestId = 880001;
    /** Set by refuseResends: every resend is answered 0. */
    boolean refuseResends;

    /** Answers {"ok" or "fault", the SOAP 1.1 reply}. */
    String[] handle(byte[] body) {
        Element call;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element soapBody = null;
            for (Element e = firstChild(envelope); e != null; e = next(e))
                if (e.getLocalName().equals("Body")) soapBody = e;
            call = soapBody == null ? null : firstChild(soapBody);
        } catch (Exception e) {
            return fault("Malformed SOAP request: " + e.getMessage());
        }
        if (call == null) return fault("Empty SOAP body");
        Element argument = firstChild(call);
        String[] fields = (argument == null ? "" : argument.getTextContent()).split("\\|", -1);
        switch (call.getLocalName()) {
            case "RPPServiceCall":
                return result("RPPServiceCall", paymentRequest(fields));
            case "PullTransactionStatus":
                return result("PullTransactionStatus", transactionStatus(fields));
            case "ReSendNotificationByRequestID":
                return result("ReSendNotificationByRequestID", resend(fields));
            default:
                return fault("Unknown method " + call.getLocalName());
        }
    }

    /** 22 request fields in; the same 22 fields back, then field 23 the new request id, its status and a message. */
    private String paymentRequest(String[] f) {
        if (f.length != 22) return "ERROR|Expected 22 fields, got " + f.length;
        String requestId = String.valueOf(nextRequestId++);
        payments.put(requestId, f);
        return String.join("|", f) + "|" + requestId + "|UNPAID|Payment request created";
    }

    /** merchant|customer|name|requestId in; requestId|status|amount out. */
    private String transactionStatus(String[] f) {
        String requestId = f.length > 3 ? f[3] : "";
        String[] payment = payments.get(requestId);
        return payment == null ? requestId + "|NOT_FOUND" : requestId + "|UNPAID|" + payment[3];
    }

    /**
     * merchant|customer|requestId|mobile|R or F|email|mobile in (OtpPresenter puts the mobile
     * number in field 4); every call is recorded, and the reply is requestId|mobile|SENT or
     * NOT_FOUND, or 0 while resends are refused.
     */
    private String resend(String[] f) {
        // The notification is only recorded in resends; no message goes out to the mobile number,
        // as the service would send.
        String requestId = f.length > 2 ? f[2] : "";
        String mobile = f.length > 3 ? f[3] : "";
        boolean found = payments.containsKey(requestId);
        resends.add(Map.of("requestid", requestId, "mobile", mobile, "type", f.length > 4 ? f[4] : "", "found", String.valueOf(found)));
        if (refuseResends) return "0";
        return requestId + "|" + mobile + "|" + (found ? "SENT" : "NOT_FOUND");
    }

    private static String[] result(String method, String text) {
        return new String[] {"ok", envelope("<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>"
                + escape(text) + "</" + method + "Result></" + method + "Response>")};
    }

    private static String[] fault(String message) {
        return new String[] {"fault", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>"
                + escape(message) + "</faultstring></soap:Fault>")};
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\""
                + " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>"
                + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Node parent) {
        Node n = parent.getFirstChild();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }

    private static Element next(Element e) {
        Node n = e.getNextSibling();
        while (n != null && n.getNodeType() != Node.ELEMENT_NODE) n = n.getNextSibling();
        return (Element) n;
    }
}
