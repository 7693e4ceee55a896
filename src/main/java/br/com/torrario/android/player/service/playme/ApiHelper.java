/*
 * Builds a SOAP 1.1 envelope by hand from a ksoap2 SoapObject, posts it with HttpURLConnection and
 * parses the answer with a namespace-aware DOM parser. The SoapObject supplies only the method
 * name, namespace and property list; ksoap2's own transport is not used. Only the text of the
 * first matching Result element comes back, wrapped in a SoapPrimitive.
 */
package br.com.torrario.android.player.service.playme;

import android.text.TextUtils;

import br.com.torrario.android.player.helper.IoHelper;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.NodeList;

/**
 * Chamada SOAP 1.1 aos servicos do playme. O identificador do cliente vai no cabecalho SOAP.
 */
class ApiHelper {

	private static final String SOAP_ENVELOPE = "http://schemas.xmlsoap.org/soap/envelope/";

	/**
	 * Envia o metodo req para url e retorna o resultado (elemento {metodo}Result) como
	 * SoapPrimitive. Uma resposta de erro (SOAP Fault) lanca excecao.
	 */
	static Object request(String soapAction, String url, SoapObject req, String customerId) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		xml.append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENVELOPE).append("\">");
		// The header is added only for a non-empty customer id and uses the request's own
		// namespace. The id is HTML-escaped, so characters such as < or & cannot break the XML.
		if (!TextUtils.isEmpty(customerId)) {
			xml.append("<soap:Header><CustomerId xmlns=\"").append(req.getNamespace()).append("\">")
					.append(TextUtils.htmlEncode(customerId)).append("</CustomerId></soap:Header>");
		}
		xml.append("<soap:Body><").append(req.getName()).append(" xmlns=\"").append(req.getNamespace()).append("\">");
		for (int i = 0; i < req.getPropertyCount(); i++) {
			PropertyInfo pi = req.getPropertyInfo(i);
			// Each property becomes a child element named after it. String.valueOf sends a null
			// value as the text null, and htmlEncode escapes markup characters in the value.
			xml.append('<').append(pi.getName()).append('>').append(TextUtils.htmlEncode(String.valueOf(pi.getValue())))
					.append("</").append(pi.getName()).append('>');
		}
		xml.append("</").append(req.getName()).append("></soap:Body></soap:Envelope>");

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		// SOAP 1.1 expects the action as a quoted string in this header.
		conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		OutputStream out = conn.getOutputStream();
		// UTF-8 matches the charset declared in Content-Type; closing the stream finishes the body
		// before the response is read.
		out.write(xml.toString().getBytes("UTF-8"));
		out.close();

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// For an error status, which servers send along with a SOAP Fault, getInputStream throws,
		// so the fault ends the call with an exception before any parsing.
		NodeList result = factory.newDocumentBuilder().parse(new ByteArrayInputStream(IoHelper.readAll(conn.getInputStream())))
				.getElementsByTagNameNS(req.getNamespace(), req.getName() + "Result");
		// For a call to ObterCanalJSON the element looked up is ObterCanalJSONResult in the
		// request namespace. If the answer has no such element, null is returned instead of an
		// empty primitive.
		return result.getLength() == 0 ? null : new SoapPrimitive(req.getNamespace(), req.getName() + "Result", result.item(0).getTextContent());
	}
}
