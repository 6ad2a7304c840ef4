/*
 * Walks an ad response XML document top-down with a pull parser and copies selected values into
 * one response builder. Parsing descends VAST, Ad and InLine, collects Impression URLs, then goes
 * through Creatives, Creative and Linear to store Duration, midpoint and complete Tracking URLs,
 * ClickThrough and MediaFile text. readInnerTagContent handles each container level and hands
 * matching children to MyInnerTagCallback, which dispatches by tag name back into the read
 * methods; other tags are skipped whole. Every reader starts on its element's start tag and
 * returns on its end tag, which keeps the enclosing loops in step.
 */
package tw.rallafen.project.hichannelandroid;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import tw.rallafen.project.hichannelandroid.models.YahooAdResponseImpl;

/**
 * 解釋Yahoo Ad的Response。
 */
public class YahooAdXmlParser {
    // We don't use namespaces
    private static final String ns = null;

    /**
     * Both fields are replaced at the start of each parseAdResponse call and shared by all read
     * methods, so one instance can run only one parse at a time.
     */
    private MyInnerTagCallback myInnerTagCallback;
    private YahooAdResponseImpl.Builder builder;

    public YahooAdXmlParser() {
    }

    private String getLogTag() {
        return YahooAdXmlParser.class.getSimpleName();
    }

    /**
     * 解釋Response。
     * @param in Response的InputStream。
     * @return
     * @throws Exception
     */
    public YahooAdResponseImpl parseAdResponse(InputStream in) throws Exception{
        // The input stream is closed whether parsing succeeds or throws, so the caller must not
        // reuse it.
        try {
            builder = new YahooAdResponseImpl.Builder();
            myInnerTagCallback = new MyInnerTagCallback();

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the XML declaration or byte order
            // mark.
            parser.setInput(in, null);
            // Moves to the root start tag, past the prolog and whitespace; the next call throws
            // unless that root is VAST.
            parser.nextTag();

            readInnerTagContent(parser, "VAST", "Ad", myInnerTagCallback);

            return builder.build();
        } finally {
            try {in.close();} catch (Exception e) {}
        }
    }

    private void readInLine(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, ns, "InLine");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if ("Impression".equals(tagName)) {
                readImpression(parser);
            } else if ("Creatives".equals(tagName)) {
                readInnerTagContent(parser, "Creatives", "Creative", myInnerTagCallback);
            } else {
                skip(parser);
            }
        }
    }

    private void readImpression(XmlPullParser parser) throws Exception {
        // Called for every Impression element, so several impression URLs may be added.
        String impUrl = readUrlWithTag(parser, "Impression");
        builder.addImpressionUrl(impUrl);
    }

    private void readLinear(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, ns, "Linear");

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            String tagName = parser.getName();
            if ("Duration".equals(tagName)) {
                readDuration(parser);
            } else if ("TrackingEvents".equals(tagName)) {
                readTrackingEvents(parser);
            } else if ("VideoClicks".equals(tagName)) {
                readInnerTagContent(parser, "VideoClicks", "ClickThrough", myInnerTagCallback);
            } else if ("MediaFiles".equals(tagName)) {
                readInnerTagContent(parser, "MediaFiles", "MediaFile", myInnerTagCallback);
            } else {
                skip(parser);
            }
        }
    }

    private void readDuration(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, ns, "Duration");
        // Stored as raw text, e.g. "00:00:15", with no conversion.
        String duration = readText(parser);
        builder.setData("Duration", duration);
        parser.require(XmlPullParser.END_TAG, ns, "Duration");
    }

    private void readTrackingEvents(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, ns, "TrackingEvents");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            if ("Tracking".equals(parser.getName())) {
                readTracking(parser);
            } else {
                skip(parser);
            }
        }

    }

    private void readTracking(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, ns, "Tracking");

        String tagName = parser.getName();
        // Read while still on the start tag, the only event where attributes are available.
        String event = parser.getAttributeValue(null, "event");

        if ("Tracking".equals(tagName)) {
            // Only midpoint and complete URLs are stored, keyed by the event attribute value. Other
            // events are skipped up to their end tag.
            if ("midpoint".equals(event)) {
                String mUrl = readUrlWithTag(parser, "Tracking");
                builder.setData(event, mUrl);
            } else if ("complete".equals(event)) {
                String cUrl = readUrlWithTag(parser, "Tracking");
                builder.setData(event, cUrl);
            } else {
                skip(parser);
            }
        }

        // Both branches leave the parser on the Tracking end tag, which this confirms.
        parser.require(XmlPullParser.END_TAG, ns, "Tracking");
    }

    private String readUrlWithTag(XmlPullParser parser, String tagName) throws Exception {
        parser.require(XmlPullParser.START_TAG, ns, tagName);
        String url = readText(parser);
        parser.require(XmlPullParser.END_TAG, ns, tagName);
        return url;
    }

    /**
     * next() reports CDATA as TEXT, so a URL wrapped in CDATA reads as plain text; an empty
     * element yields "" and leaves the parser on its end tag, so callers' END_TAG checks pass
     * either way.
     */
    private String readText(XmlPullParser parser) throws Exception {
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag(); // 防爆(TEXT後面一定是</tag>，只需要內容值就可以了，所以直接nextTag()往後走)
        }
        return result;
    }

    /**
     * Skip Unused XML Tag.
     * @param parser
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG)
            throw new IllegalStateException();

        // Depth counts open elements from the current start tag: for <a><b/></a> it goes 1, then 2
        // on <b>, 1 on </b>, 0 on </a>, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }

    /**
     * Hands every direct child tag named childTagName to the callback and skips the others.
     * @param parser
     * @param parentTagName
     * @param childTagName
     * @param tagFoundReceiver
     * @throws Exception
     */
    private void readInnerTagContent(XmlPullParser parser,
                                     String parentTagName,
                                     String childTagName,
                                     InnerTagFoundCallback tagFoundReceiver)
            throws Exception
    {
        // Throws XmlPullParserException unless the parser sits on the parent's start tag.
        parser.require(XmlPullParser.START_TAG, ns, parentTagName);

        // Stops at the parent's end tag because each child is consumed up to its own end tag
        // before next() is called again.
        while (parser.next() != XmlPullParser.END_TAG) {
            /**
             * n.b. 此條件會過濾掉TEXT(正常而言，TEXT後面一定是</tag>，只需要內容值就可以了).
             */
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;

            // A matching tag goes to the callback, which must leave the parser on that child's end
            // tag. Any other tag is skipped.
            String tagName = parser.getName();
            if (childTagName.equals(tagName)) {
                if (tagFoundReceiver != null) {
                    tagFoundReceiver.onInnerTagFound(parser, childTagName);
                }
            } else {
                skip(parser);
            }
        }
    }

    private class MyInnerTagCallback implements InnerTagFoundCallback {
        @Override
        public void onInnerTagFound(XmlPullParser parser, String tagName) throws Exception {
            // Ad and Creative are containers handled by another readInnerTagContent level, while
            // InLine and Linear have mixed children and use their own readers.
            if ("Ad".equals(tagName)) {
                readInnerTagContent(parser, tagName, "InLine", myInnerTagCallback);
            } else if ("InLine".equals(tagName)) {
                readInLine(parser);
            } else if ("Creative".equals(tagName)) {
                readInnerTagContent(parser, tagName, "Linear", myInnerTagCallback); // Currently support Linear Content now.
            } else if ("Linear".equals(tagName)) {
                readLinear(parser);
            } else if ("ClickThrough".equals(tagName)) {
                // The key stored is the tag name itself, ClickThrough or MediaFile.
                String content = readUrlWithTag(parser, tagName);
                builder.setData(tagName, content);
            } else if ("MediaFile".equals(tagName)) {
                String content = readUrlWithTag(parser, tagName);
                builder.setData(tagName, content);
            }
        }
    }

    /**
     * For reading XML content.
     */
    private interface InnerTagFoundCallback {

        /**
         *
         * @param parser
         * @param tagName
         * @throws Exception
         */
        void onInnerTagFound(XmlPullParser parser, String tagName) throws Exception;
    }
}
