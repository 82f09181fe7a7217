/*
 * Maps a server XML answer onto data objects by reflection, so each public method only picks the
 * empty result type to fill. The String overloads wrap the text in a UTF-8 stream, and a null
 * string or stream yields null. parse walks the parser events with a stack of objects: fill
 * matches each start tag against the object on top, setting a field or pushing a new child object.
 * An end tag pops that child again when it carries the child's simple class name. The input stream
 * is always closed.
 */
package com.cmsc.cmmusic.common;

import com.cmsc.cmmusic.common.data.AlbumListRsp;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.CrbtOpenCheckRsp;
import com.cmsc.cmmusic.common.data.CrbtPrelistenRsp;
import com.cmsc.cmmusic.common.data.DownloadResult;
import com.cmsc.cmmusic.common.data.GetUserInfoRsp;
import com.cmsc.cmmusic.common.data.MVMonthPolicy;
import com.cmsc.cmmusic.common.data.MemberOpenPolicy;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.OrderPolicy;
import com.cmsc.cmmusic.common.data.OrderResult;
import com.cmsc.cmmusic.common.data.OwnRingBackgroundMusicRsp;
import com.cmsc.cmmusic.common.data.OwnRingRsp;
import com.cmsc.cmmusic.common.data.QueryResult;
import com.cmsc.cmmusic.common.data.RegistRsp;
import com.cmsc.cmmusic.common.data.Result;
import com.cmsc.cmmusic.common.data.ServiceExInfo;
import com.cmsc.cmmusic.common.data.SingerInfoRsp;
import com.cmsc.cmmusic.common.data.SmsLoginAuthResult;
import com.cmsc.cmmusic.common.data.SongOpenPolicy;
import com.cmsc.cmmusic.common.data.SongRecommendResult;
import com.cmsc.cmmusic.common.data.StreamRsp;
import com.cmsc.cmmusic.common.data.TagListRsp;
import com.cmsc.cmmusic.common.data.TransferResult;
import com.cmsc.cmmusic.init.SmsLoginInfoRsp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 服务器应答解析类. Every answer is one document
 * {@code <response><resCode>000000</resCode><resMsg>...</resMsg>...</response>}: an element sets the
 * field of its name, and an element named after a data class (such as {@code <BizInfo>}) makes one,
 * which goes into the field of that type or is added to the list of it. A null stream (no answer)
 * gives null.
 */
final class XmlPullParserUtils {

	static OrderPolicy getOrderPolicy(InputStream in) throws IOException, XmlPullParserException {
		// Each entry point passes a new empty object, and parse returns that same object once it
		// is filled.
		return parse(in, new OrderPolicy());
	}

	static OrderPolicy getOrderPolicy(String xml) throws IOException, XmlPullParserException {
		// A null string becomes a null stream, so this returns null instead of throwing.
		return getOrderPolicy(stream(xml));
	}

	static MemberOpenPolicy queryMemberOpenPolicy(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new MemberOpenPolicy());
	}

	static SongOpenPolicy querySongOpenPolicy(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new SongOpenPolicy());
	}

	static Result getResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new Result());
	}

	static Result getResult(String xml) throws IOException, XmlPullParserException {
		return getResult(stream(xml));
	}

	static CrbtOpenCheckRsp getCrbtOpenCheckResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new CrbtOpenCheckRsp());
	}

	static OrderResult getOrderResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new OrderResult());
	}

	/** Fills the given result with the order's answer. */
	static void getOrderResult(InputStream in, OrderResult result) throws IOException, XmlPullParserException {
		// Fields already set on the caller's object keep their values unless the answer has an
		// element of the same name.
		parse(in, result);
	}

	static SmsLoginAuthResult getSmsLoginAuthResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new SmsLoginAuthResult());
	}

	static GetUserInfoRsp getUserInfo(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new GetUserInfoRsp());
	}

	static OwnRingBackgroundMusicRsp getOwnRingBackgroundMusicRsp(InputStream in) throws IOException,
			XmlPullParserException {
		return parse(in, new OwnRingBackgroundMusicRsp());
	}

	static OwnRingRsp getOwnRingRsp(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new OwnRingRsp());
	}

	/** On success the resCode stays null: callers take a resCode as an error. */
	static ServiceExInfo getServiceExRsp(InputStream in) throws IOException, XmlPullParserException {
		ServiceExInfo info = parse(in, new ServiceExInfo());
		// The null check covers the no-answer case, where parse returns null.
		if (info != null && "000000".equals(info.getResCode())) {
			info.setResCode(null);
		}
		return info;
	}

	static MVMonthPolicy getMvMonthPolicy(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new MVMonthPolicy());
	}

	static MVMonthPolicy getMvMonthPolicy(String xml) throws IOException, XmlPullParserException {
		return getMvMonthPolicy(stream(xml));
	}

	static RegistRsp getRegistResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new RegistRsp());
	}

	static QueryResult queryCPMonth(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new QueryResult());
	}

	static ChartListRsp getChartInfo(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new ChartListRsp());
	}

	static MusicListRsp getMusics(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new MusicListRsp());
	}

	static SingerInfoRsp getSingerInfo(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new SingerInfoRsp());
	}

	static MusicInfoResult getMusicInfo(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new MusicInfoResult());
	}

	static TagListRsp getTags(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new TagListRsp());
	}

	static AlbumListRsp getAlbums(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new AlbumListRsp());
	}

	static CrbtPrelistenRsp getCrbtPrelisten(String xml) throws IOException, XmlPullParserException {
		return parse(stream(xml), new CrbtPrelistenRsp());
	}

	static CrbtListRsp getCrbtBox(String xml) throws IOException, XmlPullParserException {
		return parse(stream(xml), new CrbtListRsp());
	}

	static SongRecommendResult getSongRecommendResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new SongRecommendResult());
	}

	static SmsLoginInfoRsp getSmsLoginInfo(String xml) throws IOException, XmlPullParserException {
		return parse(stream(xml), new SmsLoginInfoRsp());
	}

	static DownloadResult getRingPrelisten(String xml) throws IOException, XmlPullParserException {
		return parse(stream(xml), new DownloadResult());
	}

	static StreamRsp getStream(String xml) throws IOException, XmlPullParserException {
		return parse(stream(xml), new StreamRsp());
	}

	static TransferResult getTransferResult(InputStream in) throws IOException, XmlPullParserException {
		return parse(in, new TransferResult());
	}

	static InputStream stream(String xml) throws IOException {
		// The text is encoded as UTF-8 to match the encoding that parse declares to the parser.
		return xml == null ? null : new ByteArrayInputStream(xml.getBytes("UTF-8"));
	}

	static <T> T parse(InputStream resultStream, T result) throws IOException, XmlPullParserException {
		if (resultStream == null) {
			return null;
		}
		try {
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			parser.setInput(resultStream, "UTF-8");
			// The stack's top is the object that the current elements fill; the root result sits
			// at the bottom and is never popped.
			Stack<Object> objects = new Stack<Object>();
			objects.push(result);
			// The first event is START_DOCUMENT, where getName is null; it matches neither branch.
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser.next()) {
				String nodeName = parser.getName();
				if (eventType == XmlPullParser.START_TAG) {
					// For a text field, fill consumes the element's text and leaves the parser on
					// its END_TAG. next() then moves past it, so the end tags of leaf elements
					// never reach the pop check.
					Object child = fill(parser, objects.peek(), nodeName);
					// Elements that match no field, such as <response>, push nothing, so their
					// children fill the same object. Trace of
					// <response><resCode>000000</resCode><UserInfo><mobile>x</mobile></UserInfo></response>
					// into GetUserInfoRsp: resCode is set through Result, <UserInfo> pushes a new
					// UserInfo, mobile fills it, and </UserInfo> pops it.
					if (child != null) {
						objects.push(child);
					}
				} else if (eventType == XmlPullParser.END_TAG && objects.size() > 1
						&& objects.peek().getClass().getSimpleName().equals(nodeName)) {
					// The pop needs an exact, case-sensitive match of the simple class name, and
					// size > 1 keeps the root in place.
					objects.pop();
				}
			}
		} catch (ReflectiveOperationException e) {
			// Reflection failures, such as a missing no-argument constructor, reach callers as
			// XmlPullParserException, so they catch one type.
			throw new XmlPullParserException(e.toString());
		} finally {
			try {
				// The stream is closed on every path, even when parsing throws; an error on close
				// is ignored.
				resultStream.close();
			} catch (IOException e) {
				// ignore
			}
		}
		return result;
	}

	/** Sets the plain field that the element names, or makes the data object it names and returns it. */
	private static Object fill(XmlPullParser parser, Object target, String nodeName) throws IOException,
			XmlPullParserException, ReflectiveOperationException {
		// Walking up the superclasses lets inherited fields such as resCode and resMsg match. A
		// subclass's fields are tried before its parents', and the first match ends the search.
		for (Class<?> c = target.getClass(); c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				Class<?> type = field.getType();
				// Field names match element names ignoring case, so <ResCode> sets resCode.
				// Class-name matches below are case-sensitive.
				boolean named = field.getName().equalsIgnoreCase(nodeName);
				if (named && type == String.class) {
					// nextText returns "" for an empty element and throws if the element holds
					// child elements.
					field.set(target, parser.nextText());
					return null;
				} else if (named && type == boolean.class) {
					// Only "true", in any case, gives true: <allOpen>TRUE</allOpen> sets true,
					// while <allOpen>1</allOpen> sets false.
					field.setBoolean(target, Boolean.parseBoolean(parser.nextText().trim()));
					return null;
				} else if (named && type == int.class) {
					// Empty or non-numeric text throws NumberFormatException. parse does not catch
					// it, so it propagates to the caller after the stream is closed.
					field.setInt(target, Integer.parseInt(parser.nextText().trim()));
					return null;
				} else if (type.getSimpleName().equals(nodeName)) {
					Object child = type.getDeclaredConstructor().newInstance();
					field.set(target, child);
					return child;
				}
				// The item class comes from the generic declaration, so List<AlbumInfo> gives
				// AlbumInfo, and an ArrayList<MVOrderInfo> field also qualifies. A raw list gives
				// null and is never filled.
				Class<?> item = List.class.isAssignableFrom(type) && field.getGenericType() instanceof ParameterizedType
						? (Class<?>) ((ParameterizedType) field.getGenericType()).getActualTypeArguments()[0] : null;
				if (item != null && item.getSimpleName().equals(nodeName)) {
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) field.get(target);
					if (list == null) {
						// The list is created on the first matching element; an ArrayList fits
						// fields declared as List or ArrayList.
						list = new ArrayList<Object>();
						field.set(target, list);
					}
					Object child = item.getDeclaredConstructor().newInstance();
					// Each repeated element appends in document order, so three <AlbumInfo>
					// elements give a list of three.
					list.add(child);
					return child;
				}
			}
		}
		// A null result tells parse to push nothing, so the element's children fill the current
		// object.
		return null;
	}
}
