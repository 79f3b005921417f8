/*
 * Stand-in for the phone's URL content handling. On Android, URLConnection.getContent() has no
 * handlers for images or other types and gives the connection's input stream; the JDK turns
 * image/* into an AWT image source (its own java.desktop provider comes before any on the class
 * path, so this can't be registered as a service). Tests that reach URL.getContent() call
 * install() first; the factory then answers every content type with the input stream.
 */
package host;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;

public class PhoneContentHandlerFactory implements ContentHandlerFactory {

	/** Sets this factory for the JVM; a JVM takes only one, so later calls do nothing. */
	public static void install() {
		try {
			URLConnection.setContentHandlerFactory(new PhoneContentHandlerFactory());
		} catch (Error alreadySet) {
		}
	}

	@Override
	public ContentHandler createContentHandler(String mimetype) {
		// The mimetype is ignored, so every type, text included, gets the raw input stream.
		return new ContentHandler() {
			@Override
			public Object getContent(URLConnection connection) throws IOException {
				return connection.getInputStream();
			}
		};
	}
}
