/*
 * Static helpers that load map data over HTTP and parse it. One path downloads a JSON list of live
 * weather stations, falls back to a copy on external storage when the download throws, parses the
 * stations and rewrites that copy. Another path fetches bitmaps from URLs. A third turns KML-style
 * XML into ZonePlacemark polygons, with Style colors converted from aabbggrr to aarrggbb.
 * parseMinuteCast and parseZones share parseStyleMap, parseCoordinatesStr and reformatColorString.
 * The XML code finds child elements by fixed position within each node, so it depends on
 * whitespace text nodes sitting between the tags of the input.
 */
package com.renbevo.android.marineweather.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.renbevo.android.marineweather.data.Country;
import com.renbevo.android.marineweather.data.Station;
import com.renbevo.android.marineweather.data.Style;
import com.renbevo.android.marineweather.data.ZonePlacemark;
import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Utility class for loading and parsing resources needed by the application.
 */
public class ResourceLoaderUtil {
    private static final String TAG = "ResourceLoader";

    public static final String AWS_RESOURCES_URL = "http://mobile.vendor.example/offshoreweather";
    public static final String GAE_RESOURCES_URL = "http://www.vendor-site.example";

    /**
     * Station list endpoint read by getLiveWeatherStations.
     */
    private static final String BUOY_JSON_URL = AWS_RESOURCES_URL + "/liveWeatherStations.php";

    // 10 second timeout when connecting to urls
    private static final int URL_CONNECTION_TIMEOUT = 10 * 1000;
    // 10 second timeout when reading connected urls
    private static final int URL_READ_TIMEOUT = 10 * 1000;

    /**
     * File name of the station list copy inside the external cache directory.
     */
    private static final String LIVE_WEATHER_STATIONS_CACHE = "cacheData1";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long LIVE_WEATHER_STATIONS_CACHE_OFFSET = 1 * 24 * 60 * 60 * 1000;

    /**
     * Reading works when storage is mounted or mounted read-only; writing in
     * canWriteExternalStorage needs plain mounted.
     */
    private static boolean canReadExternalStorage(){
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    }

    private static boolean canWriteExternalStorage(){
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Returns the parsed stations, or null when parsing throws, for example when the download
     * fails and no copy is on disk, so jsonStr stays null. Callers must handle null.
     */
    public static ArrayList<Station> getLiveWeatherStations() {
        File cacheFile = null;
        boolean cacheIsValid = false;
        try {
            cacheFile = getCache(LIVE_WEATHER_STATIONS_CACHE);
        }catch (Exception e) {
        }

        ArrayList<Station> ret = null;
        try {
            if(cacheIsValid && !ret.isEmpty()) {
                return ret;
            }
            // grab current live weather stations from offshore website and parse them
            String jsonStr = null;
            try{
                jsonStr = getUrlContents(BUOY_JSON_URL);

            }catch (Exception e){
                // cacheFile is null when external storage can't be read; in that case jsonStr
                // stays null.
                if (null != cacheFile && cacheFile.exists()) {
                    FileInputStream cacheStream = new FileInputStream(cacheFile);
                    jsonStr = readInputStreamAsString(cacheStream);
                    cacheStream.close();
                }

            }
            // Parsing comes before saving, so text that fails to parse is never written to the
            // cache.
            ret = parseLiveWeatherStations(jsonStr);

            // save the contents to a local cache
            saveCache(jsonStr, LIVE_WEATHER_STATIONS_CACHE);

            return ret;
        } catch(Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Overwrites the whole file with jsonStr and ignores every failure, so a write error only
     * means no fresh copy on disk.
     */
    private static void saveCache(String jsonStr, String prefix){
        try {
            if(canWriteExternalStorage()){
                File cacheFile = getCache(prefix);
                cacheFile.getParentFile().mkdirs();
                cacheFile.createNewFile();
                FileWriter writer = new FileWriter(cacheFile);
                writer.write(jsonStr);
                writer.close();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns true once the current time is past lastModified plus offset. A missing file has
     * lastModified 0, so it counts as outdated for any offset smaller than the current epoch time.
     */
    private static boolean isCacheOutdated(File cacheFile, long offset){
        Date now = new Date();
        Date cacheLastModified = new Date(cacheFile.lastModified());
        if(now.getTime() > cacheLastModified.getTime() + offset ){
            return true;
        }
        return false;
    }

    /**
     * Returns null when storage is unreadable; callers check for null before using the File.
     */
    private static File getCache(String prefix) {
        File ret = null;
        if(canReadExternalStorage()){
            ret = new File(getExternalCacheDir(), prefix);
        }
        return ret;
    }

    private static File getExternalCacheDir(){
        File dir = Environment.getExternalStorageDirectory();
        // The cache sits under the app's package folder in the shared external storage root.
        dir = new File(dir, "/Android/data/com.renbevo.android.marineweather/cache/");
        return dir;
    }

    /**
     * Each array element must be an object with a String "id" plus "lat" and "lon". Those two are
     * read through toString, so numbers and numeric strings both work. "country" is optional and
     * defaults to usa; a value with no matching enum constant skips only that row, while a missing
     * id or coordinate throws JSONException and aborts the whole list.
     */
    private static ArrayList<Station> parseLiveWeatherStations(String jsonStr) throws JSONException {
        ArrayList<Station> ret = new ArrayList<Station>();

        JSONArray jsonArr = new JSONArray(jsonStr);
        for(int i = 0; i < jsonArr.length(); i++) {
            JSONObject row = (JSONObject)jsonArr.get(i);

            Station.CountryType country = Station.CountryType.usa;

            if (row.has("country")) {
                try {
                    country = Station.CountryType.valueOf((String) row.get("country"));
                } catch (IllegalArgumentException e) {
                    // a country this version doesn't know: skip the station, keep the others
                    continue;
                }
            }

            Station s = new Station(
                    (String)row.get("id"),
                    new LatLng(Double.valueOf(row.get("lat").toString()), Double.valueOf(row.get("lon").toString())),
                    Station.Type.live_weather,
                    country);
            ret.add(s);
        }

        return ret;
    }

    /**
     * Connection errors are thrown as IOException; a decode failure is swallowed and returns null,
     * and the stream is always closed.
     */
    public static Bitmap getBitmapFromUrl(String url) throws IOException{
        Bitmap bitmap = null;
        HttpURLConnection connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setRequestProperty("User-agent","Mozilla/4.0");

        connection.connect();
        InputStream input = connection.getInputStream();
        try {
            bitmap = BitmapFactory.decodeStream(input);
        } catch (Throwable e) {
        } finally {
            try {input.close();}catch(Exception e){}
        }
        return bitmap;
    }

    /**
     * Makes a HTTP GET request to the provided url and returns the response body as a String.
     *
     * @param urlStr
     * @return String contents of the response or exception
     */
    public static String getUrlContents(String urlStr) throws Exception {
        URL url = new URL(urlStr);

        final URLConnection urlConnection = url.openConnection();
        urlConnection.setConnectTimeout(URL_CONNECTION_TIMEOUT);
        urlConnection.setReadTimeout(URL_READ_TIMEOUT);

        urlConnection.connect();
        InputStream urlInputStream = urlConnection.getInputStream();
        try {
            return readInputStreamAsString(urlInputStream);
        } finally {
            urlInputStream.close();
        }
    }

    /**
     * Converts an InputStreams contents to a String.<br/>
     * <br/>
     * Note: Caller is required to close the passed in InputStream.
     *
     * @param in
     * @return String contents of the InputStream
     * @throws IOException
     */
    private static String readInputStreamAsString(InputStream in)
            throws IOException {

        // Copies bytes one at a time through a buffered stream until read returns -1; toString
        // then decodes them with the platform default charset.
        BufferedInputStream bis = new BufferedInputStream(in);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int result = bis.read();
        while (result != -1) {
            byte b = (byte) result;
            buf.write(b);
            result = bis.read();
        }

        return buf.toString();
    }

    /**
     * Same document walk as parseZones, but each placemark gets only a style and coordinates, with
     * no zone id or country.
     */
    public static ArrayList<ZonePlacemark> parseMinuteCast(InputStream inputStream)
            throws ParserConfigurationException, SAXException, IOException {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        // Entity references are left unexpanded while building the DOM.
        documentBuilderFactory.setExpandEntityReferences(false);
        final DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        final Document dom = documentBuilder.parse(inputStream);
        final Element root = dom.getDocumentElement();

        // load the styles
        final NodeList styles = root.getElementsByTagName("Style");
        Map<String, Style> styleMap = parseStyleMap(styles);

        // load the zones
        final NodeList placemarks = root.getElementsByTagName("Placemark");
        ArrayList<ZonePlacemark> zonePlacemarks = new ArrayList<ZonePlacemark>();
        for (int i = 0; i < placemarks.getLength(); ++i) {
            ZonePlacemark p = new ZonePlacemark();
            final Node placemark = placemarks.item(i);
            Node styleUrl = null;
            Node polygon = null;

            final NodeList placemarkChildren = placemark.getChildNodes();
            for (int x = 0; x < placemarkChildren.getLength(); ++x) {
                final Node childNode = placemarkChildren.item(x);
                // If a child name repeats, the last one wins. A Placemark without styleUrl or
                // Polygon leaves the variable null and throws NullPointerException below, which
                // aborts the whole parse.
                if (childNode.getNodeName().equalsIgnoreCase("styleUrl")) {
                    styleUrl = childNode;
                } else if (childNode.getNodeName().equalsIgnoreCase("Polygon")) {
                    polygon = childNode;
                }
            }

            // A styleUrl such as "#zoneA" drops its first character to become the key "zoneA"; an
            // unknown key sets a null style.
            String styleKey = styleUrl.getFirstChild().getNodeValue();
            p.setStyle(styleMap.get(styleKey.substring(1, styleKey.length())));
            // Child lists include whitespace text nodes at even indexes, so item(1) is the first
            // element child and item(3) is the second: Polygon, then its first element, then that
            // element's first element, then that element's second element, which holds the
            // coordinate text.
            final Node outerBoundary = polygon.getChildNodes().item(1)
                    .getChildNodes().item(1);
            final Node coordinates = outerBoundary.getChildNodes().item(3);

            final String coordinatesStr = coordinates.getFirstChild()
                    .getNodeValue();

            p.setCoordinates(parseCoordinatesStr(coordinatesStr));
            zonePlacemarks.add(p);
        }

        return zonePlacemarks;
    }

    /**
     * Parses styles first so that every placemark can look up its Style by id.
     */
    public static ArrayList<ZonePlacemark> parseZones(InputStream inputStream)
            throws ParserConfigurationException, SAXException, IOException {
        final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
                .newInstance();
        documentBuilderFactory.setExpandEntityReferences(false);
        final DocumentBuilder documentBuilder = documentBuilderFactory
                .newDocumentBuilder();
        final Document dom = documentBuilder.parse(inputStream);
        final Element root = dom.getDocumentElement();

        // load the styles
        final NodeList styles = root.getElementsByTagName("Style");
        Map<String, Style> styleMap = parseStyleMap(styles);

        // load the zones
        final NodeList placemarks = root.getElementsByTagName("Placemark");
        ArrayList<ZonePlacemark> zonePlacemarks = parseZonePlacemarks(
                placemarks, styleMap);
        return zonePlacemarks;
    }

    private static ArrayList<ZonePlacemark> parseZonePlacemarks(
            NodeList placemarks, Map<String, Style> styleMap) {
        ArrayList<ZonePlacemark> zonePlacemarks = new ArrayList<ZonePlacemark>();
        for (int i = 0; i < placemarks.getLength(); ++i) {
            ZonePlacemark p = new ZonePlacemark();
            final Node placemark = placemarks.item(i);
            Node desc = null;
            Node styleUrl = null;
            Node polygon = null;
            Node country = null;

            final NodeList placemarkChildren = placemark.getChildNodes();

            for (int x = 0; x < placemarkChildren.getLength(); ++x) {
                final Node childNode = placemarkChildren.item(x);
                // Snippet is skipped, description carries the zone id and name carries the
                // country.
                if (childNode.getNodeName().equalsIgnoreCase("Snippet")) {
                    continue;
                } else if (childNode.getNodeName().equalsIgnoreCase(
                        "description")) {
                    desc = childNode;
                } else if (childNode.getNodeName().equalsIgnoreCase("styleUrl")) {
                    styleUrl = childNode;
                } else if (childNode.getNodeName().equalsIgnoreCase("Polygon")) {
                    polygon = childNode;
                } else if (childNode.getNodeName().equalsIgnoreCase("name")) {
                    country = childNode;
                }
            }

            // the description holds the zone id
            String descStr = cleanDescription(desc.getFirstChild().getNodeValue());
            Country zoneCountry = Country.usa;
            if(null != country) {
                try {
                    // The name text must exactly match a Country constant; anything else,
                    // including surrounding whitespace, keeps the usa default.
                    zoneCountry = Country.valueOf(country.getFirstChild().getNodeValue());
                } catch (Exception e) {
                }
            }
            p.setCountry(zoneCountry);
            p.setZoneId(descStr);
            String styleKey = styleUrl.getFirstChild().getNodeValue();
            p.setStyle(styleMap.get(styleKey.substring(1, styleKey.length())));
            final Node outerBoundary = polygon.getChildNodes().item(1)
                    .getChildNodes().item(1);
            final Node coordinates = outerBoundary.getChildNodes().item(3);

            final String coordinatesStr = coordinates.getFirstChild()
                    .getNodeValue();

            p.setCoordinates(parseCoordinatesStr(coordinatesStr));
            zonePlacemarks.add(p);
        }
        return zonePlacemarks;
    }

    /*
     * Strips the enclosing tags from the description, keeping the text
     * between the first '>' and the following '<'
     */
    private static String cleanDescription(String desc) {
        // Keeps the text between the first ">" and the next "<": "<b>ABC</b>" gives "ABC". Text
        // without ">", or with ">" at index 0, is returned trimmed but otherwise unchanged. A ">"
        // with no later "<" makes substring throw.
        String ret = desc.trim();
        if(ret.indexOf(">") > 0) {
            ret = ret.substring(ret.indexOf(">") + 1,
                    ret.indexOf("<", ret.indexOf(">")));
        }
        return ret;
    }

    private static ArrayList<LatLng> parseCoordinatesStr(String coordinatesStr) {
        // split up coordinates into lat lon pairs
        final ArrayList<LatLng> coords = new ArrayList<LatLng>();
        // The coordinate text is split on runs of whitespace, and each token "lon,lat[,alt]" is
        // split on commas. For example, "-70.5,41.2,0" becomes LatLng(41.2, -70.5); any altitude
        // is ignored.
        final String[] coordStrs = coordinatesStr.trim().split("\\s+");

        for (int i = 0; i < coordStrs.length; ++i) {
            String[] latlon = coordStrs[i].trim().split(",");

            // xml files are in lon , lat format
            LatLng latLng = new LatLng(Double.valueOf(latlon[1]),
                    Double.valueOf(latlon[0]));
            coords.add(latLng);
        }
        return coords;
    }

    /**
     * Every Style must have an id attribute. Its second element child holds the poly color, and
     * its first element child holds the line color followed by an integer line width. A repeated
     * id replaces the earlier entry.
     */
    private static Map<String, Style> parseStyleMap(NodeList styles) {
        Map<String, Style> ret = new HashMap<String, Style>();

        for (int i = 0; i < styles.getLength(); ++i) {
            Style style = new Style();
            final Node styleNode = styles.item(i);
            Node id = styleNode.getAttributes().getNamedItem("id");
            style.setStyleId(id.getNodeValue());

            // each style has a linestyle node and a polystylenode
            final Node lineStyle = styleNode.getChildNodes().item(1);

            // line style node has line color and line width nodes
            final Node lineColor = lineStyle.getChildNodes().item(1);

            style.setLineColor(reformatColorString(lineColor.getFirstChild()
                                            .getNodeValue()));
            final Node lineWidth = lineStyle.getChildNodes().item(3);
            style.setLineWidth(Integer.valueOf(lineWidth.getFirstChild()
                    .getNodeValue()));

            // poly style has color
            final Node polyStyle = styleNode.getChildNodes().item(3);
            final Node polyColor = polyStyle.getChildNodes().item(1);
            style.setPolyColor(reformatColorString(polyColor.getFirstChild()
                    .getNodeValue()));

            ret.put(style.getStyleId(), style);
        }
        return ret;
    }

    // reorders a KML aabbggrr color string to aarrggbb
    private static String reformatColorString(String colorStr) {
        // Needs at least 8 characters. For example, "ff0000ff" (alpha ff, blue 00, green 00, red
        // ff) becomes "ff" + "ff" + "00" + "00" = "ffff0000".
        return colorStr.substring(0, 2) + colorStr.substring(6, 8)
                + colorStr.substring(4, 6) + colorStr.substring(2, 4);
    }

}
