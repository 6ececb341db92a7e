/*
 * Reads a service-status XML feed with SAX and turns each line inside a bus element into an
 * RssFeedStructure, with the title taken from its name element and the description from its status
 * element. getLatestArticles opens the URL, registers this handler and parses, and the three
 * callbacks share the chars buffer, the isBus flag and the item being built. Each status also adds
 * weighted points to running counters, and a score derived from them is written to preferences
 * after every status. Loading and parsing errors are swallowed, so the caller gets whatever items
 * were collected, possibly none.
 */
package com.galvevio.helper;

import android.content.Context;
import android.util.Log;

import com.galvevio.util.MyApplication;
import com.galvevio.util.SharedPreferenceUtil;
import com.util.RssFeedStructure;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class XmlHandler extends DefaultHandler {

    /**
     * Item being filled; replaced by a fresh instance each time a line element closes inside bus.
     */
    private RssFeedStructure feedStr = new RssFeedStructure();
    /**
     * Returned as is by getLatestArticles and never cleared, so a second call on the same handler
     * appends to the first call's items.
     */
    private List<RssFeedStructure> rssList = new ArrayList<RssFeedStructure>();

    Context context;
    /**
     * Each counter grows by a fixed weight per matching status: 100, 45, 30 and 25; none is reset
     * between parses.
     */
    int goodService = 0;
    int serviceChange = 0;
    int plannedWork = 0;
    int delays = 0;
    float total, grosstotal = 0;

    private int articlesAdded = 0;
    private boolean isBus = false;

    private SharedPreferenceUtil mPreferenceSetting = MyApplication.getInstance(context).getPreferenceSettings();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {


        // Reset at every start tag, so at an end tag the buffer holds only the text since the
        // latest start tag, which for a leaf element is its own text.
        chars = new StringBuffer();

        Log.e("startElement", "localName>> " + localName);


        if (qName.equalsIgnoreCase("media:content")) {
            // A missing or literal "null" url is stored as an empty link.
            if (atts.getValue("url") != null && !atts.getValue("url").equalsIgnoreCase("null")) {
                feedStr.setImgLink(atts.getValue("url"));
            } else {
                feedStr.setImgLink("");
            }

        }

        // isBus stays true from a bus start tag to its end tag and gates which name, status and
        // line tags are read.
        if (localName.equalsIgnoreCase("bus")) {
            isBus = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {


        if (isBus && localName.equalsIgnoreCase("name")) {
            feedStr.setTitle(chars.toString());
        } else if (isBus && localName.equalsIgnoreCase("status")) {

            feedStr.setDescription(chars.toString());
            // The text must equal one of four phrases, ignoring case; any other text changes no
            // counter but still becomes the description and still triggers the recompute and save
            // below.
            if (chars.toString().equalsIgnoreCase("GOOD SERVICE")) {
                goodService = goodService + 100;
                Log.e("ii", "ii" + goodService);
            } else if (chars.toString().equalsIgnoreCase("SERVICE CHANGE")) {
                serviceChange = serviceChange + 45;
                Log.e("ii", "jj" + serviceChange);
            } else if (chars.toString().equalsIgnoreCase("PLANNED WORK")) {
                plannedWork = plannedWork + 30;
                Log.e("ii", "kk" + plannedWork);
            } else if (chars.toString().equalsIgnoreCase("DELAYS")) {
                delays = delays + 25;
                Log.e("ii", "ll" + delays);
            }
            // Example: one GOOD SERVICE and one DELAYS give (100 + 25) / 10 = 12.5 as total and
            // 12.5 * 100 / 4 = 312.5 as grosstotal; casting to float before dividing keeps the
            // fraction.
            total = (float) (goodService + serviceChange + plannedWork + delays) / 10;

            grosstotal = (total * 100) / 4;
            Log.e("Percentage", "percentages" + total);
            Log.e("brief", "brief" + goodService + "." + serviceChange + "." + plannedWork + "." + delays + "."
                    + grosstotal);
            Log.e("brief", "brief" + grosstotal);
            // Saves total, not grosstotal, overwriting the stored value after each status, so the
            // last write reflects every status read so far.
            mPreferenceSetting.setPercentage(total);


        }

        if (localName.equalsIgnoreCase("bus")) {
            isBus = false;
        }

        // Adding object to list after parsing buses and their status
        if (isBus && localName.equalsIgnoreCase("line")) {
            // The item is added even if no name or status arrived inside this line, leaving those
            // fields as this handler found them.
            rssList.add(feedStr);
            feedStr = new RssFeedStructure();
            articlesAdded++;

        }
    }

    /**
     * Appended to rather than replaced in characters, because a parser may deliver one text node
     * in several chunks.
     */
    StringBuffer chars = new StringBuffer();

    @Override
    public void characters(char[] ch, int start, int length) {
        chars.append(new String(ch, start, length));
    }

    /**
     * Returns the handler's own list, filled in place during parsing.
     */
    public List<RssFeedStructure> getLatestArticles(String feedUrl) {

        URL url = null;
        InputStream in = null;
        try {
            // Formating data of xml feed
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            // Do not resolve external entities; ignored where the parser lacks the features
            try {
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException ignored) {
            }
            url = new URL(feedUrl);

            //XML Handler
            xr.setContentHandler(this);
            in = url.openStream();
            xr.parse(new InputSource(in));
        } catch (IOException | SAXException | ParserConfigurationException ignored) {

        } finally {
            // Closes the stream whether or not parsing succeeded; if opening failed, in is still
            // null and nothing is closed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignored) {
            }
        }
        // returning populated objects
        return rssList;
    }
}
