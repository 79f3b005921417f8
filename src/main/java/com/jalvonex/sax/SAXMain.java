/*
 * Fetches XML documents from remote addresses and turns each one into app data objects by running
 * a content handler built for that document over it. Nearly every method follows one pattern:
 * build a fresh parser, let SAXParser.parse fetch and parse the string as a URI, then read what
 * the handler gathered. Three methods instead send an HTTP POST form themselves, read the reply
 * body into a string and feed it to an XMLReader through a StringReader. The class has no fields,
 * and every call makes its own factory, parser and handler, so calls share no parse state and need
 * no particular order. Failures are printed, and every method except readSinaForward reports them
 * to the caller as null.
 */
package com.jalvonex.sax;

import android.content.Context;

import com.jalvonex.oularapp.data.DataAccess;
import com.jalvonex.oularapp.handler.SAXAlbumnCover;
import com.jalvonex.oularapp.handler.SAXAlbumnSong;
import com.jalvonex.oularapp.handler.SAXBook;
import com.jalvonex.oularapp.handler.SAXCateList;
import com.jalvonex.oularapp.handler.SAXComment;
import com.jalvonex.oularapp.handler.SAXCommentSinaList;
import com.jalvonex.oularapp.handler.SAXComment_fanswallmsg;
import com.jalvonex.oularapp.handler.SAXCopyRight;
import com.jalvonex.oularapp.handler.SAXFansWallMessage;
import com.jalvonex.oularapp.handler.SAXFansWallPhoto;
import com.jalvonex.oularapp.handler.SAXFansWall_FansRecent;
import com.jalvonex.oularapp.handler.SAXFilmreview;
import com.jalvonex.oularapp.handler.SAXIP;
import com.jalvonex.oularapp.handler.SAXInformation;
import com.jalvonex.oularapp.handler.SAXIntroduction;
import com.jalvonex.oularapp.handler.SAXLink;
import com.jalvonex.oularapp.handler.SAXLogin;
import com.jalvonex.oularapp.handler.SAXMeetingPeople;
import com.jalvonex.oularapp.handler.SAXMovie;
import com.jalvonex.oularapp.handler.SAXMusicUrl;
import com.jalvonex.oularapp.handler.SAXNews;
import com.jalvonex.oularapp.handler.SAXPhoto;
import com.jalvonex.oularapp.handler.SAXRecommend;
import com.jalvonex.oularapp.handler.SAXResult;
import com.jalvonex.oularapp.handler.SAXSNS;
import com.jalvonex.oularapp.handler.SAXTravel;
import com.jalvonex.oularapp.handler.SAXTravelPhoto;
import com.jalvonex.oularapp.handler.SAXTravelUserList;
import com.jalvonex.oularapp.handler.SAXUpdate;
import com.jalvonex.oularapp.handler.SAXUser;
import com.jalvonex.oularapp.handler.SAXVideo;
import com.jalvonex.oularapp.handler.SAXVideoUrl;
import com.jalvonex.oularapp.handler.SAXWeibo;
import com.jalvonex.oularapp.javabean.Book;
import com.jalvonex.oularapp.javabean.Category;
import com.jalvonex.oularapp.javabean.CommentBean;
import com.jalvonex.oularapp.javabean.CommentSina;
import com.jalvonex.oularapp.javabean.CopyRight;
import com.jalvonex.oularapp.javabean.FansWallMessage;
import com.jalvonex.oularapp.javabean.FansWallPhoto;
import com.jalvonex.oularapp.javabean.Filmreview;
import com.jalvonex.oularapp.javabean.Information;
import com.jalvonex.oularapp.javabean.Introduction;
import com.jalvonex.oularapp.javabean.Link;
import com.jalvonex.oularapp.javabean.Login;
import com.jalvonex.oularapp.javabean.MeetingPeople;
import com.jalvonex.oularapp.javabean.Movie;
import com.jalvonex.oularapp.javabean.MusicAlbum;
import com.jalvonex.oularapp.javabean.MusicUrl;
import com.jalvonex.oularapp.javabean.News;
import com.jalvonex.oularapp.javabean.PhotoAlbum;
import com.jalvonex.oularapp.javabean.Recommend;
import com.jalvonex.oularapp.javabean.Result;
import com.jalvonex.oularapp.javabean.SNS;
import com.jalvonex.oularapp.javabean.SongAlbum;
import com.jalvonex.oularapp.javabean.SumVideo;
import com.jalvonex.oularapp.javabean.Travel;
import com.jalvonex.oularapp.javabean.TravelPhoto;
import com.jalvonex.oularapp.javabean.TravelUserList;
import com.jalvonex.oularapp.javabean.Update;
import com.jalvonex.oularapp.javabean.User;
import com.jalvonex.oularapp.javabean.VideoUrl;
import com.jalvonex.oularapp.javabean.Weibo;
import com.jalvonex.oularapp.javabean.getIP;
import com.jalvonex.oularapp.newalbumfunc.AlbumCategoryHandler;
import com.jalvonex.oularapp.newalbumfunc.BasicAlbumElement;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Holds static entry points only; each method blocks the calling thread until the whole network
 * fetch and parse are done.
 */
public class SAXMain {

	/**
	 * The URL string goes straight to SAXParser.parse, which resolves it as a URI and reads the
	 * document itself, so a bad address fails inside the try and yields null. A null result
	 * therefore means the fetch or the parse threw; what an empty document gives depends on
	 * SAXCateList.
	 */
	public static ArrayList<Category> readCateList(String URL) {
		SAXCateList contentHandler = new SAXCateList();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			// parse returns only after the end of the document has been reached, so the handler's
			// data is complete by the time it is read below.
			parser.parse(URL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// This runs outside the try, so it is reached only after a parse that did not throw.
		return contentHandler.getParsedData();
	}
	
	/**
	 * Uses the same fetch-and-parse steps with SAXVideo, and returns the getvideos list or null on
	 * failure.
	 */
	public static ArrayList<SumVideo> readvideo(String URL) {
		SAXVideo contentHandler = new SAXVideo();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(URL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getvideos();
	}
	
	/**
	 * Uses the same handler as readAlbms but returns its getAlbms result, while readAlbms reads
	 * the handler's bean.items field directly. The two results come from different members of
	 * AlbumCategoryHandler.
	 */
	public static ArrayList<BasicAlbumElement> readAblumCateList(String URL) {
		AlbumCategoryHandler contentHandler = new AlbumCategoryHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(URL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getAlbms();
	}

	/**
	 * Returns SAXPhoto's getParseData list, or null if the fetch or parse threw.
	 */
	public static ArrayList<PhotoAlbum> readphoto(String URL) {
		SAXPhoto contentHandler = new SAXPhoto();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(URL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getParseData();
	}
	
	/**
	 * Parses with AlbumCategoryHandler, like readAblumCateList, but returns the items held in the
	 * handler's bean field.
	 */
	public static ArrayList<BasicAlbumElement> readAlbms(String URL) {
		AlbumCategoryHandler contentHandler = new AlbumCategoryHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(URL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// This field access sits after the try block, so any exception it raises goes to the
		// caller instead of becoming a null return.
		return contentHandler.bean.items;
	}

	/**
	 * Parses with SAXWeibo and returns its data as an ArrayList.
	 */
	public static ArrayList<Weibo> readweibos(String url) {
		SAXWeibo contentHandler = new SAXWeibo();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The cast sits after the try block: if getParsedData returns a List that is not an
		// ArrayList, the ClassCastException reaches the caller instead of producing null.
		return (ArrayList<Weibo>) contentHandler.getParsedData();
	}

	/**
	 * The parameter named is is still a URI string, passed to parse like the others; the result
	 * comes from getMusicAlbumn.
	 */
	public static ArrayList<MusicAlbum> readmusic(String is) {
		SAXAlbumnCover contentHandler = new SAXAlbumnCover();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getMusicAlbumn();
	}

	/**
	 * Returns SAXComment's getParseData list for the given address, or null on any failure.
	 */
	public static ArrayList<CommentBean> readcomment(String commentURL) {
		SAXComment contentHandler = new SAXComment();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(commentURL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getParseData();
	}

	/**
	 * Returns SAXAlbumnSong's getParseData list, or null on any failure.
	 */
	public static ArrayList<SongAlbum> readsong(String musicurl) {
		SAXAlbumnSong contentHandler = new SAXAlbumnSong();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(musicurl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getParseData();
	}

	/**
	 * Posts the link, id, artist and title as a UTF-8 form to the address DataAccess returns for
	 * the key MUSIC_LINK, then parses the XML reply with SAXMusicUrl.
	 */
	public static MusicUrl readMusicUrl(Context con, String id, String singer,
			String songName, String playlink) {

		DataAccess dataAccess = new DataAccess(con);
		SAXParserFactory sf = SAXParserFactory.newInstance();
		String xml = null;
		// This first object is always replaced: by the handler's result on success, or by null in
		// the catch.
		MusicUrl music = new MusicUrl();
		try {
			HttpPost httpPost = new HttpPost(
					dataAccess.getString("MUSIC_LINK"));
			// A null link is sent as a single space, so the link field always carries a value; in
			// form encoding that space goes out as link=+.
			if (playlink == null) {
				playlink = " ";
			}
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("link", playlink));
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("artist", singer));
			params.add(new BasicNameValuePair("title", songName));
			// UTF-8 form encoding keeps non-ASCII artist and title text intact in the request
			// body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			// A new DefaultHttpClient is made for each call, and execute blocks until the response
			// arrives.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 reply fills xml. For any other status xml stays null, the StringReader
			// construction below throws, and the method returns null.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				xml = EntityUtils.toString(httpResponse.getEntity());
			}

			SAXParser sp = sf.newSAXParser();// 创建SAXParser
			XMLReader xr = sp.getXMLReader();
			SAXMusicUrl xh = new SAXMusicUrl();// 推入事件处理器
			xr.setContentHandler(xh);
			// The parse runs over the in-memory reply, so no second network request happens here.
			xr.parse(new InputSource(new StringReader(xml)));// 解析返回的XML

			music = xh.getMusicUrl();

		} catch (Exception e) {
			e.printStackTrace();
			// Network errors, non-200 replies and malformed XML all end in the same null, so
			// callers cannot tell them apart.
			music = null;
		}
		return music;

	}
	
	/**
	 * Works like readMusicUrl but for video: it posts id, link and appModuleId to the address
	 * stored under GET_VIDEO_URL and parses the reply with SAXVideoUrl.
	 */
	public static VideoUrl readVideoUrl(Context con, String id,
			String videoUrl, int modId) {

		DataAccess dataAccess = new DataAccess(con);
		SAXParserFactory sf = SAXParserFactory.newInstance();
		// Unlike readMusicUrl, xml starts as an empty string. On a non-200 status the empty
		// document fails to parse as XML, so the result is still null, reached through a parse
		// exception instead.
		String xml = "";
		VideoUrl video = new VideoUrl();
		try {
			HttpPost httpPost = new HttpPost(
					dataAccess.getString("GET_VIDEO_URL"));
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("id", id));
			params.add(new BasicNameValuePair("link", videoUrl));
			// modId is sent as its decimal text; for example, 12 becomes "12".
			params.add(new BasicNameValuePair("appModuleId", String
					.valueOf(modId)));
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				xml = EntityUtils.toString(httpResponse.getEntity());
			}

			SAXParser sp = sf.newSAXParser();// 创建SAXParser
			XMLReader xr = sp.getXMLReader();
			SAXVideoUrl xh = new SAXVideoUrl();// 推入事件处理器
			xr.setContentHandler(xh);
			xr.parse(new InputSource(new StringReader(xml)));// 解析返回的XML

			video = xh.getVideoUrl();

		} catch (Exception e) {
			e.printStackTrace();
			video = null;
		}
		return video;

	}

	/**
	 * Returns SAXInformation's getParsedData list, or null on failure.
	 */
	public static ArrayList<Information> readInformation(String newsurl) {
		SAXInformation contentHandler = new SAXInformation();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(newsurl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getParsedData();
	}

	/**
	 * Parses with SAXNews and returns its data as an ArrayList.
	 */
	public static ArrayList<News> readNews(String newsurl) {
		SAXNews contentHandler = new SAXNews();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(newsurl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// As in readweibos, the cast sits outside the try, so a type mismatch propagates instead
		// of returning null.
		return (ArrayList<News>) contentHandler.getParsedData();
	}

	/**
	 * This is the only reader whose catch does not return null. After any failure it still returns
	 * whatever SAXSNS has gathered up to that point, which may be partial if the error came
	 * mid-document.
	 */
	public static SNS readSinaForward(String url) {
		SAXSNS contentHandler = new SAXSNS();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentHandler.getSns();
	}

	/**
	 * Returns SAXCommentSinaList's getListCommentSina list, or null on failure.
	 */
	public static ArrayList<CommentSina> readListCommentSina(String url) {
		SAXCommentSinaList contentHandler = new SAXCommentSinaList();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getListCommentSina();
	}

	/**
	 * Returns SAXBook's getbooks list, or null on failure.
	 */
	public static ArrayList<Book> readbooks(String bookurl) {
		SAXBook contentHandler = new SAXBook();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(bookurl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getbooks();
	}

	/**
	 * Parses with SAXMovie and returns its getmovies list, or null on failure.
	 */
	public static ArrayList<Movie> readMovies(String bookurl) {
		SAXMovie contentHandler = new SAXMovie();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(bookurl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getmovies();
	}

	/**
	 * Returns a single Introduction instead of a list; null means the fetch or parse threw.
	 */
	public static Introduction readIntroduction(String introductionurl) {
		SAXIntroduction contentHandler = new SAXIntroduction();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(introductionurl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getintroduction();
	}

	/**
	 * Returns SAXUpdate's getData list, or null on failure.
	 */
	public static ArrayList<Update> readUpdate(String updateUrl) {
		SAXUpdate contentHandler = new SAXUpdate();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(updateUrl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getData();
	}

	/**
	 * Returns SAXRecommend's getListRecommend list, or null on failure.
	 */
	public static ArrayList<Recommend> readRecommend(String url) {
		SAXRecommend contentHandler = new SAXRecommend();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getListRecommend();
	}

	/**
	 * Returns SAXTravel's getListJourney list, or null on failure.
	 */
	public static ArrayList<Travel> readJourney(String journeyUrl) {
		SAXTravel contentHandler = new SAXTravel();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(journeyUrl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getListJourney();
	}

	/**
	 * Returns SAXTravelPhoto's getListJourneyPhoto list for the given address, or null on failure.
	 */
	public static ArrayList<TravelPhoto> readJourneyPhoto(String journeyUrl) {
		SAXTravelPhoto contentHandler = new SAXTravelPhoto();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(journeyUrl, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getListJourneyPhoto();

	}

	/**
	 * Returns one TravelUserList object built by SAXTravelUserList, or null on failure.
	 */
	public static TravelUserList readTravelUserList(String url) {
		SAXTravelUserList contentHandler = new SAXTravelUserList();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getTravelUserList();

	}

	/**
	 * Returns the single User built by SAXUser, or null on failure.
	 */
	public static User readUser(String url) {
		SAXUser contentHandler = new SAXUser();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getUser();

	}

	/**
	 * Returns a Login object, which the handler hands back through a getter named getUser; the
	 * result is null on failure.
	 */
	public static Login readLogin(String url) {
		SAXLogin contentHandler = new SAXLogin();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getUser();

	}

	/**
	 * Returns SAXFansWallMessage's getListFansMessage list, or null on failure.
	 */
	public static ArrayList<FansWallMessage> readFansMessage(String url) {
		SAXFansWallMessage contentHandler = new SAXFansWallMessage();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getListFansMessage();

	}

	/**
	 * Returns SAXFansWallPhoto's getListFansPhoto list, or null on failure.
	 */
	public static ArrayList<FansWallPhoto> readFansPhoto(String url) {
		SAXFansWallPhoto contentHandler = new SAXFansWallPhoto();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getListFansPhoto();

	}

	/**
	 * Yields CommentBean items like readcomment, but parses with SAXComment_fanswallmsg and reads
	 * them through getcomments.
	 */
	public static ArrayList<CommentBean> readFansMsgcomment(String commentURL) {
		SAXComment_fanswallmsg contentHandler = new SAXComment_fanswallmsg();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(commentURL, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getcomments();
	}
	
	/**
	 * Has the same result type as readFansMessage, but a different handler,
	 * SAXFansWall_FansRecent, decides which elements become entries.
	 */
	public static ArrayList<FansWallMessage> readFansRecentMessage(String url) {
		SAXFansWall_FansRecent contentHandler = new SAXFansWall_FansRecent();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return contentHandler.getListFansMessage();

	}

	/**
	 * Returns the single Result object from SAXResult, or null on failure.
	 */
	public static Result readResults(String url) {
		SAXResult contentHandler = new SAXResult();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getResult();
	}

	/**
	 * Returns SAXFilmreview's getListFilm list, or null on failure.
	 */
	public static ArrayList<Filmreview> readFilmreview(String url) {
		SAXFilmreview contentHandler = new SAXFilmreview();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getListFilm();
	}

	/**
	 * Returns SAXLink's getResult list, or null on failure.
	 */
	public static ArrayList<Link> readLink(String url) {
		SAXLink contentHandler = new SAXLink();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getResult();
	}

	public static CopyRight readCopyRight(String url) {
		SAXCopyRight contentHandler = new SAXCopyRight();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getData();
	}

	/**
	 * Returns SAXMeetingPeople's getListMeetingPeople list, or null on failure.
	 */
	public static ArrayList<MeetingPeople> readMeetingPeople(String url) {
		SAXMeetingPeople contentHandler = new SAXMeetingPeople();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getListMeetingPeople();
	}

	/**
	 * Returns the getIP object built by SAXIP, or null on failure.
	 */
	public static getIP readIP(String url) {
		SAXIP contentHandler = new SAXIP();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			parser.parse(url, contentHandler);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return contentHandler.getIp();
	}
	
	/**
	 * Posts straight to the caller's address with no DataAccess lookup and no form fields, then
	 * parses the reply with SAXMusicUrl, the same handler readMusicUrl uses.
	 */
	public static MusicUrl readMusicUrl_url(String Url) {

		SAXParserFactory sf = SAXParserFactory.newInstance();
		// Because xml starts empty, a non-200 reply leaves nothing to parse; the parse then throws
		// and the method returns null.
		String xml = "";
		MusicUrl musicUrl = null;
		try {
			HttpPost httpPost = new HttpPost(Url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// The empty parameter list still produces a form entity, so the request is sent as a
			// URL-encoded form with an empty body.
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				xml = EntityUtils.toString(httpResponse.getEntity());
			}

			SAXParser sp = sf.newSAXParser();// 创建SAXParser
			XMLReader xr = sp.getXMLReader();
			SAXMusicUrl contentHandler = new SAXMusicUrl();// 推入事件处理器
			xr.setContentHandler(contentHandler);
			xr.parse(new InputSource(new StringReader(xml)));// 解析返回的XML

			// This is reached only after a parse that did not throw; every failure path leaves
			// musicUrl null.
			musicUrl = contentHandler.getMusicUrl();

		} catch (Exception e) {
			e.printStackTrace();
			musicUrl = null;
		}
		return musicUrl;

	}
}
