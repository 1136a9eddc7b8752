package com.valviria.bx.prasadiklib;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads one quote file of the Quotes folder, in the form
 * &lt;Quotes&gt;&lt;Quote&gt;text&lt;/Quote&gt;...&lt;/Quotes&gt;.
 * A file that does not parse gives the quotes read before the fault.
 */
public class XmlPullParserHandler {

    private ArrayList<Quotes> myQuotesArrayList = new ArrayList<Quotes>();
    private Quotes myQuote;
    private String myText = "";

    public ArrayList<Quotes> parse(InputStream inputStream) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(inputStream, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        // A new quote starts; its text follows
                        if (tagName.equalsIgnoreCase("Quote")) {
                            myQuote = new Quotes();
                            myText = "";
                        }
                        break;
                    case XmlPullParser.TEXT:
                        myText = parser.getText();
                        break;
                    case XmlPullParser.END_TAG:
                        // The quote ends: keep it with its text
                        if (tagName.equalsIgnoreCase("Quote")) {
                            myQuote.setQuote(myText.trim());
                            myQuotesArrayList.add(myQuote);
                        }
                        break;
                }
                eventType = parser.next();
            }
            inputStream.close();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return myQuotesArrayList;
    }
}
