/*
 * Turns catalogue queries into static calls. Each method writes its arguments as a flat run of XML
 * elements, has EnablerInterface.buildRequsetXml turn that fragment into the request body, and
 * posts it through HttpPostCore to a fixed endpoint. Most methods pass the response stream to a
 * matching XmlPullParserUtils parser and return the typed result. The three rank queries instead
 * return the response body as text. No state is kept between calls, and each method prints any
 * failure in the request or the parse and returns null.
 */
package com.cmsc.cmmusic.common;

import android.content.Context;
import android.text.TextUtils;

import com.cmsc.cmmusic.common.data.AlbumListRsp;
import com.cmsc.cmmusic.common.data.ChartListRsp;
import com.cmsc.cmmusic.common.data.MusicInfoResult;
import com.cmsc.cmmusic.common.data.MusicListRsp;
import com.cmsc.cmmusic.common.data.SingerInfoRsp;
import com.cmsc.cmmusic.common.data.TagListRsp;

import java.io.InputStream;
import java.net.URLEncoder;

public class MusicQueryInterface
{
    /**
     * Escapes a value before it goes between tags, so a <, & or quote in an id becomes an entity
     * and cannot end the element early; for example "a<b" is sent as "a&lt;b". A null passes
     * through, and StringBuilder.append then writes the four letters null into the element.
     */
    private static String xmlText(String value)
    {
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    //获取榜单列表
    public static ChartListRsp getChartInfo(Context mContext, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        // Paging values are ints, so they go in as plain decimal digits with no escaping. Nothing
        // checks their range here, so a zero or negative page or size reaches the server as
        // written.
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        // The fragment has no root element of its own. Every method relies on buildRequsetXml to
        // wrap its elements into the complete request.
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/chart/list";

        try
        {
            // httpConnection posts the body and returns the response stream, which getChartInfo
            // reads to build the chart list.
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getChartInfo(is);
        }
        catch (Exception e)
        {
            // A failure in the network call or in parsing is only printed. Callers learn of it
            // through the null result alone and must check for it.
            e.printStackTrace();
            return null;
        }
    }

    //根据排行榜ID获取歌曲排行
    public static String getSongRank(Context mContext, String chartId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<rankId>");
        // For this endpoint the chart id is sent under the element name rankId.
        req.append(xmlText(chartId));
        req.append("</rankId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/rank/song/list";

        try
        {
            // The rank lists are not parsed here: httpConnectionToString returns the whole
            // response body as text for the caller to read.
            return HttpPostCore.httpConnectionToString(mContext, url, request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Uses the same paging-only body as getChartInfo and sends it to the album rank endpoint,
     * returning the raw response text.
     */
    public static String getAlbumRank(Context mContext, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/rank/album/list";

        try
        {
            return HttpPostCore.httpConnectionToString(mContext, url, request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Same as the album rank query, but for singers: only the endpoint differs, and the body holds
     * paging alone.
     */
    public static String getSingerRank(Context mContext, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/rank/singer/list";

        try
        {
            return HttpPostCore.httpConnectionToString(mContext, url, request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据榜单ID获取该榜单的歌曲列表
    public static MusicListRsp getMusicsByChartId(Context mContext, String chartId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<chartCode>");
        // Here the chart id travels as chartCode, not as rankId the way it does in getSongRank.
        // The element name each endpoint expects is fixed in its own method.
        req.append(xmlText(chartId));
        req.append("</chartCode>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/music/listbychart";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            // The chart, album, singer, tag and key searches all parse with getMusics, so all five
            // return the same MusicListRsp shape.
            return XmlPullParserUtils.getMusics(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据专辑ID获取该专辑的歌曲列表
    public static MusicListRsp getMusicsByAlbumId(Context mContext, String albumId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<albumId>");
        req.append(xmlText(albumId));
        req.append("</albumId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/music/listbyalbum";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getMusics(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据歌手ID获取该歌手的歌曲列表
    public static MusicListRsp getMusicsBySingerId(Context mContext, String singerId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<singerId>");
        req.append(xmlText(singerId));
        req.append("</singerId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/music/listbysinger";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getMusics(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据歌手ID获取歌手信息
    public static SingerInfoRsp getSingerInfo(Context mContext, String singerId)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        // This request spells the element singerID, while the song and album lookups by singer use
        // singerId. XML names are case-sensitive, so each spelling has to stay as its endpoint
        // expects.
        req.append("<singerID>");
        req.append(xmlText(singerId));
        req.append("</singerID>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/singer/infobyid";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            // The singer lookup takes no paging and uses its own parser, getSingerInfo.
            return XmlPullParserUtils.getSingerInfo(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据殿堂ID获取该殿堂的歌曲列表
    public static MusicListRsp getMusicsByTagId(Context mContext, String tagId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<tagId>");
        req.append(xmlText(tagId));
        req.append("</tagId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/music/listbytag";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getMusics(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据搜索关键字获取歌曲列表
    public static MusicListRsp getMusicsByKey(Context mContext, String key, String type, int pageNumber, int numberPerPage)
    {
        // Unlike the other queries, the whole body is built inside the try. A failure while
        // encoding therefore also ends in the null return after the catch.
        try
        {
            // The search type is URL-encoded as UTF-8 instead of XML-escaped; for example "a b"
            // becomes "a+b". The encoder's output holds only letters, digits and a few marks such
            // as % and +, none of which need escaping inside an element. A null type throws here,
            // and the catch turns that into a null result.
            String keyType = URLEncoder.encode(type, "UTF-8");

            //拼接请求包报文
            StringBuilder req = new StringBuilder();
            req.append("<key>");
            req.append(xmlText(key));
            req.append("</key>");
            req.append("<keyType>");
            req.append(keyType);
            req.append("</keyType>");
            req.append("<pageNumber>");
            req.append(pageNumber);
            req.append("</pageNumber>");
            req.append("<numberPerPage>");
            req.append(numberPerPage);
            req.append("</numberPerPage>");
            String request = EnablerInterface.buildRequsetXml(req.toString());

            //请求地址
            String url = "http://203.0.113.10:95/sdkServer/1.0/search/music/listbykey";
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getMusics(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Reached only after a caught exception, because the try returns on success.
        return null;
    }

    //根据歌曲ID获取歌曲详细内容
    public static MusicInfoResult getMusicInfoByMusicId(Context mContext, String musicId)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<musicId>");
        req.append(xmlText(musicId));
        req.append("</musicId>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/music/querybymusic";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            // The single-song lookup has its own parser, getMusicInfo, and returns a
            // MusicInfoResult rather than a list.
            return XmlPullParserUtils.getMusicInfo(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    //根据殿堂ID获取殿堂列表
    public static TagListRsp getTags(Context mContext, String tagId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<tagId>");
        // A missing tag id becomes an empty string, so the request carries an empty tagId element
        // instead of the text null that xmlText and append would produce. This is the only method
        // here that replaces a null id.
        if (tagId == null)
        {
            tagId = "";
        }
        req.append(xmlText(tagId));
        req.append("</tagId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");

        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/tag/list";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            // Tag lists have their own parser and result type, TagListRsp.
            return XmlPullParserUtils.getTags(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Asks for albums by singer, sending singerId with paging. The response goes through
     * getAlbums, the same parser getAlbumsByMusicId uses.
     */
    public static AlbumListRsp getAlbumsBySingerId(Context mContext, String singerId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<singerId>");
        req.append(xmlText(singerId));
        req.append("</singerId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/album/listbysinger";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getAlbums(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 获取专辑列表
     *
     * @param mContext
     * @param musicId     （String ）：歌曲Id
     * @param pageNumber  （int ）：第几页
     * @param numberPerPage（int ）：每页记录数
     * @return AlbumListRsp 返回结果为专辑列表对象
     */
    public static AlbumListRsp getAlbumsByMusicId(Context mContext, String musicId, int pageNumber, int numberPerPage)
    {
        //拼接请求包报文
        StringBuilder req = new StringBuilder();
        req.append("<musicId>");
        // The musicId element also appears in getMusicInfoByMusicId. Here it goes to the album
        // endpoint with paging and is parsed by getAlbums.
        req.append(xmlText(musicId));
        req.append("</musicId>");
        req.append("<pageNumber>");
        req.append(pageNumber);
        req.append("</pageNumber>");
        req.append("<numberPerPage>");
        req.append(numberPerPage);
        req.append("</numberPerPage>");
        String request = EnablerInterface.buildRequsetXml(req.toString());

        //请求地址
        String url = "http://203.0.113.10:95/sdkServer/1.0/search/album/listbymusic";

        try
        {
            InputStream is = HttpPostCore.httpConnection(mContext, url, request);
            return XmlPullParserUtils.getAlbums(is);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
