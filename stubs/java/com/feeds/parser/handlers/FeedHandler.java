// Stands in for the outside path-rule XML library's handler (com.feeds.parser.handlers), which no
// registry serves: a set of path rules and the walk that feeds one XML document through them.
package com.feeds.parser.handlers;

import com.b.a.a.b;
import com.b.a.a.c;
import com.feeds.parser.FeedParseException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FeedHandler {
	private final Map<String, List<b<?>>> rulesByPath = new HashMap<String, List<b<?>>>();
	// Every path leading to a rule, so a document can be told to be of this handler's kind.
	private final Set<String> prefixes = new HashSet<String>();

	public FeedHandler(Collection<? extends b<?>> rules) {
		for (b<?> rule : rules) {
			List<b<?>> list = rulesByPath.get(rule.getPath());
			if (list == null) {
				list = new ArrayList<b<?>>();
				rulesByPath.put(rule.getPath(), list);
			}
			list.add(rule);
			for (int i = rule.getPath().indexOf('/', 1); i != -1; i = rule.getPath().indexOf('/', i + 1)) {
				prefixes.add(rule.getPath().substring(0, i));
			}
			prefixes.add(rule.getPath());
		}
	}

	/**
	 * Walks the document, calling at each element's start the TAG rules and then the ATTRIBUTE
	 * rules on its path, and at its end the TEXT rules and then the TAG rules. Returns whether the
	 * document fits this handler: an element below the root lies on a rule's path.
	 */
	public boolean parse(InputStream in, final Object target) throws FeedParseException, IOException {
		final boolean[] fits = new boolean[1];
		DefaultHandler walker = new DefaultHandler() {
			private final ArrayList<String> paths = new ArrayList<String>();
			private final ArrayList<StringBuilder> texts = new ArrayList<StringBuilder>();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				String parent = paths.isEmpty() ? "" : paths.get(paths.size() - 1);
				String path = parent + "/" + step(uri, localName);
				paths.add(path);
				texts.add(new StringBuilder());
				if (paths.size() > 1 && prefixes.contains(path)) {
					fits[0] = true;
				}
				List<b<?>> rules = rulesByPath.get(path);
				if (rules == null) {
					return;
				}
				for (b<?> rule : rules) {
					if (rule.getType() == c.TAG) {
						rule.a(true, target);
					}
				}
				for (b<?> rule : rules) {
					if (rule.getType() == c.ATTRIBUTE) {
						String[] names = rule.getAttributes();
						for (int i = 0; i < names.length; i++) {
							String name = names[i];
							int close = name.indexOf(']');
							String value = (name.startsWith("[") && close != -1)
								? attributes.getValue(name.substring(1, close), name.substring(close + 1))
								: attributes.getValue("", name);
							rule.a(i, value, target);
						}
					}
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (!texts.isEmpty()) {
					texts.get(texts.size() - 1).append(ch, start, length);
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				String path = paths.remove(paths.size() - 1);
				String text = texts.remove(texts.size() - 1).toString();
				if (!texts.isEmpty()) {
					texts.get(texts.size() - 1).append(text);
				}
				List<b<?>> rules = rulesByPath.get(path);
				if (rules == null) {
					return;
				}
				for (b<?> rule : rules) {
					if (rule.getType() == c.TEXT) {
						rule.a(text, target);
					}
				}
				for (b<?> rule : rules) {
					if (rule.getType() == c.TAG) {
						rule.a(false, target);
					}
				}
			}
		};
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.newSAXParser().parse(in, walker);
		} catch (SAXException e) {
			throw new FeedParseException(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			throw new FeedParseException(e.getMessage(), e);
		}
		return fits[0];
	}

	private static String step(String uri, String localName) {
		return (uri == null || uri.length() == 0) ? localName : "[" + uri + "]" + localName;
	}
}
