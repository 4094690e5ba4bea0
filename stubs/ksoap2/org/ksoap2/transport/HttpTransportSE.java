/*
 * Stand-in for ksoap2's HttpTransportSE, which no reachable registry serves: only what the app
 * calls. It posts the envelope's SoapObject as a SOAP 1.1 request to the URL with the SOAPAction
 * header, and puts the method's result from the reply into the envelope; a fault or an HTTP
 * error throws.
 */
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		byte[] request = write((SoapObject) envelope.bodyOut,
				envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet);
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		int status = connection.getResponseCode();
		InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
		Element body = null;
		try {
			if (in != null) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				Document document = factory.newDocumentBuilder().parse(in);
				body = firstChild((Element) document.getDocumentElement().getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0));
			}
		} catch (Exception e) {
			if (status < 400) {
				throw new IOException("unreadable reply: " + e.getMessage(), e);
			}
		} finally {
			if (in != null) {
				in.close();
			}
			connection.disconnect();
		}
		// The stub throws a plain IOException that carries only the faultstring, whereas ksoap2
		// reports a fault as its SoapFault, an IOException subclass, so a handler that catches
		// SoapFault is never reached here.
		if (body != null && "Fault".equals(body.getLocalName())) {
			Element reason = firstNamed(body, "faultstring");
			throw new IOException("SOAP fault: " + (reason == null ? "" : reason.getTextContent()));
		}
		if (status >= 400 || body == null) {
			throw new IOException("HTTP " + status + " from " + url);
		}
		Element result = firstChild(body);
		envelope.bodyIn = result == null ? null : read(result, true);
	}

	private static byte[] write(SoapObject method, boolean dotNet) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<soap:Envelope xmlns:soap=\"").append(SoapEnvelope.ENV)
				.append("\" xmlns:xsi=\"").append(SoapEnvelope.XSI).append("\"><soap:Body>");
		String tag = dotNet ? method.getName() : "n0:" + method.getName();
		xml.append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
				.append(escape(method.getNamespace())).append("\">");
		for (int i = 0; i < method.getPropertyCount(); i++) {
			String name = method.getPropertyName(i);
			Object value = method.getProperty(i);
			if (value == null) {
				xml.append('<').append(name).append(" xsi:nil=\"true\" />");
			} else {
				// Each value is written as bare text with no xsi:type attribute, whereas ksoap2
				// writes one for each property unless the envelope's implicitTypes is set.
				xml.append('<').append(name).append('>').append(escape(value.toString()))
						.append("</").append(name).append('>');
			}
		}
		xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");
		return xml.toString().getBytes(StandardCharsets.UTF_8);
	}

	/** An element with children, or an empty result, becomes a SoapObject; text, a SoapPrimitive. */
	private static Object read(Element element, boolean result) {
		Element child = firstChild(element);
		if (child == null && !(result && element.getTextContent().isEmpty())) {
			return new SoapPrimitive(element.getTextContent());
		}
		SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
		for (; child != null; child = next(child)) {
			object.addProperty(child.getLocalName(), read(child, false));
		}
		return object;
	}

	private static Element firstNamed(Element parent, String name) {
		for (Element child = firstChild(parent); child != null; child = next(child)) {
			if (name.equals(child.getLocalName())) {
				return child;
			}
		}
		return null;
	}

	private static Element firstChild(Element parent) {
		return parent == null ? null : element(parent.getFirstChild());
	}

	private static Element next(Element element) {
		return element(element.getNextSibling());
	}

	private static Element element(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
			node = node.getNextSibling();
		}
		return (Element) node;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
