/*
 * Downloads an XML status feed, turns it into RssFeedStructure items and scores the reported
 * service statuses. getLatestArticles opens the URL and runs a SAX parse with this object as
 * content handler. startElement clears the text buffer, characters fills it, and endElement reads
 * it as the text of the element just closed. Inside a bus element, name and status fill the
 * current item, and each closing line appends that item to rssList and starts a new one. The list
 * and point counters are fields that are never reset, so a second parse adds to the results of the
 * first.
 */
package com.util;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import com.galvevio.util.MyApplication;
import com.galvevio.util.SharedPreferenceUtil;

public class XmlHandler extends DefaultHandler
{

    Context context;
    float total;
    private RssFeedStructure feedStr = new RssFeedStructure();
    private List<RssFeedStructure> rssList = new ArrayList<RssFeedStructure>();
    /**
     * Running point totals per status value, summed over every status seen so far.
     */
    int goodServicePoints = 0, serviceChangePoints = 0, plannedWorkPoints = 0, delayPoints = 0;
    float grosstotal = 0.0f;
    private int articlesAdded = 0;
    private boolean isBus = false;
    private SharedPreferenceUtil mPreferenceSetting = MyApplication.getInstance(context).getPreferenceSettings();

    StringBuffer chars = new StringBuffer();



    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // The buffer is reset at each start tag, so it holds only text since the latest opening
        // tag, and an element keeps its text only if it has no child elements.
        chars = new StringBuffer();
        Log.e("startElement", "localName>> " + localName);

        if (qName.equalsIgnoreCase("media:content"))
        {
            String imgUrl = attributes.getValue("url");
            // A missing url attribute or the literal text "null" gives an empty image link rather
            // than null.
            if (imgUrl != null && !imgUrl.equalsIgnoreCase("null"))
                feedStr.setImgLink(imgUrl);
            else
                feedStr.setImgLink("");
        }

        if (localName.equalsIgnoreCase("bus"))
            isBus = true;


    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {

        // Title and status are taken only inside a bus element; the same tags elsewhere are
        // ignored.
        if (isBus && localName.equalsIgnoreCase("name"))
        {
            feedStr.setTitle(chars.toString());
        }
        else if (isBus && localName.equalsIgnoreCase("status"))
        {
            feedStr.setDescription(chars.toString());
            // Matching ignores case; any other status text still sets the description but adds no
            // points.
            if (chars.toString().equalsIgnoreCase("GOOD SERVICE"))
            {
                goodServicePoints = goodServicePoints + 100;
                Log.e("ii", "ii" + goodServicePoints);

            }

            else if (chars.toString().equalsIgnoreCase("SERVICE CHANGE"))
            {
                serviceChangePoints = serviceChangePoints + 45;
                Log.e("ii", "jj" + serviceChangePoints);
            }

            else if (chars.toString().equalsIgnoreCase("PLANNED WORK"))
            {
                plannedWorkPoints = plannedWorkPoints + 30;
                Log.e("ii", "kk" + plannedWorkPoints);
            }
            else if (chars.toString().equalsIgnoreCase("DELAYS"))
            {
                delayPoints = delayPoints + 25;

                Log.e("ii", "ll" + delayPoints);
            }

            // Example: one GOOD SERVICE and one DELAYS give 125 points, so total is 12.5 and
            // grosstotal is 312.5; only total is stored.
            total = ((float)(goodServicePoints + serviceChangePoints + plannedWorkPoints + delayPoints))/10;
            grosstotal = total*100/4;
            Log.e("Percentage", "percentages" + total);
            Log.e("brief", "brief" + goodServicePoints+"."+serviceChangePoints+"."+plannedWorkPoints+"."+delayPoints+"."+grosstotal);
            Log.e("brief", "brief" + grosstotal);

            mPreferenceSetting.setPercentage(total);
        }

        if (localName.equalsIgnoreCase("bus"))
            isBus = false;
        // A closing line inside bus commits the current item, and a new instance is created so
        // later fields do not change the stored one.
        if (isBus && localName.equalsIgnoreCase("line"))
        {
            rssList.add(feedStr);
            feedStr = new RssFeedStructure();
            articlesAdded++;
        }
    }

    public void characters(char ch[], int start, int length) {
        // SAX may split one text node across several calls, so chunks are appended rather than
        // assigned.
        chars.append(new String(ch, start, length));
    }


    public List<RssFeedStructure> getLatestArticles(String rssUrl) {
        InputStream in = null;
        try {
            URL url = new URL(rssUrl);
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();

            XMLReader xr = sp.getXMLReader();

            // External entities are never fetched
            xr.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(String publicId, String systemId) {
                    return new InputSource(new StringReader(""));
                }
            });
            xr.setContentHandler(this);
            in = url.openStream();
            xr.parse(new InputSource(in));



        } catch (IOException e) {
            // Network or parse errors return the items collected before the failure, and the
            // finally block still runs.
            return rssList;
        } catch (SAXException e) {
            return rssList;
        } catch (ParserConfigurationException e) {
            return rssList;
        } finally {
            try {
                // in is still null if the URL could not be opened; errors from close are ignored.
                if (in != null)
                    in.close();
            } catch (IOException e) {
            }
        }

        return rssList;
    }
}
