/*
 * Stand-in for the phone's default SAX parser factory. On Android,
 * SAXParserFactory.newInstance() gives a parser that processes namespaces by default, so the
 * handlers' localName is filled; the JDK's default does not. This factory behaves as the
 * phone's: namespace-aware unless told otherwise, handing the work on to the JDK's own parser.
 * It is registered for the tests in META-INF/services/javax.xml.parsers.SAXParserFactory.
 */
package host;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

public class PhoneSAXParserFactory extends SAXParserFactory {
	private final SAXParserFactory jdk = SAXParserFactory.newDefaultInstance();

	public PhoneSAXParserFactory() {
		setNamespaceAware(true);
	}

	@Override
	public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
		jdk.setNamespaceAware(isNamespaceAware());
		// Validation is passed on to the JDK, which can validate, whereas the phone's factory
		// refuses a validating parser with a ParserConfigurationException.
		jdk.setValidating(isValidating());
		return jdk.newSAXParser();
	}

	@Override
	public void setFeature(String name, boolean value)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		jdk.setFeature(name, value);
	}

	@Override
	public boolean getFeature(String name)
			throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
		return jdk.getFeature(name);
	}
}
