/*
 * Turns a movie-list XML document into Movie objects with a SAX parse, one per movie element.
 * startElement creates the Movie and raises isCDATA for each of its known children. characters
 * appends text to buf only while that flag is set, so whitespace between elements is dropped.
 * endElement trims buf, stores it in the matching field, clears buf and lowers the flag. appid,
 * mid, movieid, playcount, fav, up, down and comcount are parsed as int; the rest are kept as
 * strings and returned through getmovies.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Movie;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 功能描述：这是一个sax解析类
 */
public class SAXMovie extends DefaultHandler {

	/**
	 * Created with the handler and never cleared; each finished movie is appended when its end tag
	 * is read.
	 */
	private ArrayList<Movie> list = new ArrayList<Movie>();
	private String tagName;
	private StringBuffer buf = new StringBuffer();
	private Movie movie;
	/**
	 * True only between the start and end tag of a known child element, so text is collected only
	 * for fields that are stored.
	 */
	private boolean isCDATA;

	public ArrayList<Movie> getmovies() {

		return list;
	}

	@Override
	public void startDocument() throws SAXException {

	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Each movie element starts a fresh object, which the child end tags fill in before the
		// movie end tag adds it to the list.
		if (tagName.equals("movie")) {
			movie = new Movie();
			isCDATA = false;
		} else if (tagName.equals("appid")) {
			isCDATA = true;
		} else if (tagName.equals("mid")) {
			isCDATA = true;
		} else if (tagName.equals("movieid")) {
			isCDATA = true;
		} else if (tagName.equals("name")) {
			isCDATA = true;
		} else if (tagName.equals("alternate")) {
			isCDATA = true;
		} else if (tagName.equals("image")) {
			isCDATA = true;
		} else if (tagName.equals("bimage")) {
			isCDATA = true;
		} else if (tagName.equals("summary")) {
			isCDATA = true;
		} else if (tagName.equals("director")) {
			isCDATA = true;
		} else if (tagName.equals("movietype")) {
			isCDATA = true;
		} else if (tagName.equals("writer")) {
			isCDATA = true;
		} else if (tagName.equals("language")) {
			isCDATA = true;
		} else if (tagName.equals("imdb")) {
			isCDATA = true;
		} else if (tagName.equals("website")) {
			isCDATA = true;
		} else if (tagName.equals("country")) {
			isCDATA = true;
		} else if (tagName.equals("pubdate")) {
			isCDATA = true;
		} else if (tagName.equals("cast")) {
			isCDATA = true;
		} else if (tagName.equals("rating")) {
			isCDATA = true;
		} else if (tagName.equals("raters")) {
			isCDATA = true;
		} else if (tagName.equals("playcount")) {
			isCDATA = true;
		} else if (tagName.equals("fav")) {
			isCDATA = true;
		} else if (tagName.equals("up")) {
			isCDATA = true;
		} else if (tagName.equals("down")) {
			isCDATA = true;
		} else if (tagName.equals("comcount")) {
			isCDATA = true;
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		if (isCDATA) {
			// A parser may deliver one element's text in several chunks, so they are joined here
			// and read only at the end tag.
			buf.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		// At the end of a movie the filled object joins the list; later elements write into the
		// next Movie created at its start tag.
		if (tagName.equals("movie")) {
			isCDATA = false;
			buf.setLength(0);
			list.add(movie);
		} else if (tagName.equals("appid")) {
			// Text is trimmed before parsing, so " 42 " gives 42; empty or non-numeric text makes
			// Integer.parseInt throw NumberFormatException, which propagates out of the parse.
			movie.appid = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("mid")) {
			movie.mid = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("movieid")) {
			movie.movieid = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("name")) {
			// String fields keep the trimmed text, so line breaks and spaces around a name are
			// removed, and an empty element gives an empty string.
			movie.name = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("alternate")) {
			movie.alternate = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("image")) {
			movie.image = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("bimage")) {
			movie.bimage = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("summary")) {
			movie.summary = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("director")) {
			movie.director = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("movietype")) {
			movie.movietype = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("writer")) {
			movie.writer = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("language")) {
			movie.language = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("imdb")) {
			movie.imdb = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("website")) {
			movie.website = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("country")) {
			movie.country = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("pubdate")) {
			movie.pubdate = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("cast")) {
			movie.cast = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("rating")) {
			// rating and raters are stored as strings, so a value such as 8.5 is kept as written,
			// without parsing.
			movie.rating = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("raters")) {
			movie.raters = buf.toString().trim();
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("playcount")) {
			// Counts go through the same trim and parseInt as the ids; a value beyond the int
			// range also throws NumberFormatException.
			movie.playcount = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("fav")) {
			movie.fav = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("up")) {
			movie.up = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("down")) {
			movie.down = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		} else if (tagName.equals("comcount")) {
			movie.comcount = Integer.parseInt(buf.toString().trim());
			buf.setLength(0);
			isCDATA = false;
		}
	}

}
