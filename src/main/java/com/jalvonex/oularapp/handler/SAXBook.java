/*
 * Builds a list of Book objects from book XML. A book start tag creates the current Book. Each
 * listed field tag raises isCDATA so that characters() gathers its text into buf. At that field's
 * end tag, the text is trimmed, converted and stored, the flag is lowered and buf is emptied. A
 * book end tag adds the finished Book to the list returned by getbooks.
 */
package com.jalvonex.oularapp.handler;

import com.jalvonex.oularapp.javabean.Book;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXBook extends DefaultHandler {

	/**
	 * The Book being filled. A new one replaces it at each book start tag.
	 */
	private Book book;
	private ArrayList<Book> list = new ArrayList<Book>();
	// 标识符对象
	private boolean isCDATA;
	// 临时字符串缓冲区
	private StringBuffer buf = new StringBuffer();
	// 标识符标签
	private String tagName;

	/**
	 * 获取解析好的list集合
	 *
	 * @return list一个Book类集合
	 */
	public ArrayList<Book> getbooks() {

		// The live list is returned. Parsing again with the same handler adds more books to it.
		return list;
	}

	public void startDocument() throws SAXException {

	}

	/**
	 * 接收元素开始的通知
	 *
	 * @param uri
	 *            xml的命名空间，为开启命名空间操作的时候才会取得
	 * @param localName
	 *            元素的本地名称（如果可以取得）
	 * @param name
	 *            元素的限定名称（如果可以取得）
	 * @param attributes
	 */
	public void startElement(String uri, String localName, String name,
			Attributes attributes) throws SAXException {
		tagName = localName;
		// Lowering the flag at each book start means whitespace between books is never buffered.
		if (tagName.equals("book")) {
			book = new Book();
			isCDATA = false;

		}
		// 需要得到数据的标签情况
		else if (tagName.equals("appid")) {
			// Every field listed in this chain raises the flag, so only these elements' text
			// reaches buf. Text in any other element is ignored.
			isCDATA = true;
		} else if (tagName.equals("bid")) {
			isCDATA = true;
		} else if (tagName.equals("bookid")) {
			isCDATA = true;
		} else if (tagName.equals("name")) {
			isCDATA = true;
		} else if (tagName.equals("alternate")) {
			isCDATA = true;
		} else if (tagName.equals("image")) {
			isCDATA = true;
		} else if (tagName.equals("bimage")) {
			isCDATA = true;
		} else if (tagName.equals("isbn10")) {
			isCDATA = true;
		} else if (tagName.equals("isbn13")) {
			isCDATA = true;
		} else if (tagName.equals("translator")) {
			isCDATA = true;
		} else if (tagName.equals("author")) {
			isCDATA = true;
		} else if (tagName.equals("price")) {
			isCDATA = true;
		} else if (tagName.equals("publisher")) {
			isCDATA = true;
		} else if (tagName.equals("pubdate")) {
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
		} else if (tagName.equals("summary")) {
			isCDATA = true;
		}

	}

	/**
	 * 接收元素中的字符数据，需要得到的数据放到buf里面
	 *
	 * @param ch
	 *            characer数据
	 * @param start
	 *            数据在数组中的开始位置
	 * @param length
	 *            数据的长度
	 * @throws SAXException
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// 如果需要得到则添加标签内容
		if (isCDATA) {
			// A value delivered in several chunks is joined here until its end tag.
			buf.append(ch, start, length);
		}
	}

	/**
	 * 解析到结束节点的时候就会触发该函数，把buf中的数据写入book
	 *
	 * @param uri
	 *            xml的命名空间
	 * @param localName
	 *            元素的本地名称（如果可以取得）
	 * @param qName
	 *            元素限定名称（如果可以取得）
	 * @throws SAXException
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		tagName = localName;
		// Adding the Book at its end tag means only fully read books reach the list.
		if (tagName.equals("book")) {
			isCDATA = false;
			list.add(book);

		}
		// 内容标签
		else if (tagName.equals("appid")) {
			// Trimming before parsing lets whitespace or line breaks around a number pass, so "
			// 42\n" becomes 42. Empty or non-numeric text throws NumberFormatException, which
			// stops the whole parse.
			book.appid = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("bid")) {
			book.bid = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("bookid")) {
			book.bookid = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("name")) {
			// Text fields are stored trimmed. An empty element gives "".
			book.name = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("alternate")) {
			book.alternate = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("image")) {
			book.image = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("bimage")) {
			book.bimage = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("isbn10")) {
			book.isbn10 = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("isbn13")) {
			book.isbn13 = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("translator")) {
			book.translator = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("author")) {
			book.author = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("price")) {
			// price is kept as trimmed text and is not converted to a number; rating is handled
			// the same way.
			book.price = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("publisher")) {
			book.publisher = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("pubdate")) {
			book.pubdate = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("rating")) {
			book.rating = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("raters")) {
			// raters, playcount, fav, up, down and comcount are parsed as ints in the same way as
			// appid, so each fails in the same way on empty or non-numeric text.
			book.raters = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("playcount")) {
			book.playcount = Integer.parseInt(buf
					.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("fav")) {
			book.fav = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("up")) {
			book.up = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("down")) {
			book.down = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("comcount")) {
			book.comcount = Integer.parseInt(buf.toString().trim());

			isCDATA = false;
			buf.setLength(0);
		} else if (tagName.equals("summary")) {
			// summary is trimmed like the other text fields, so leading and trailing line breaks
			// are dropped while the inner text is kept.
			book.summary = buf.toString().trim();

			isCDATA = false;
			buf.setLength(0);
		}

		// Resets the tag name after each element. characters() here depends only on isCDATA, so
		// this does not change how text is buffered.
		tagName = "";
	}

}
