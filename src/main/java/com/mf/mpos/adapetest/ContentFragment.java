/*
 * Builds the fragment's view from a layout held in an XML string rather than a resource. The
 * layout is a full-screen relative layout with a scrolling text view above a retry button pinned
 * to the bottom. onCreateView feeds that string to a pull parser and hands the parser to the
 * inflater.
 */
package com.mf.mpos.adapetest;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class ContentFragment  extends Fragment{

	/**
	 * The scroll view is placed above the button by the button's id, so the button stays at the
	 * bottom while the text scrolls in the space left.
	 */
	String layoutXml = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<RelativeLayout xmlns:android=\""
			+ "http://schemas.android.com/apk/res/android\""
		+ "    android:layout_width=\"match_parent\""
		+ "    android:layout_height=\"match_parent\"  >" +
	  "    <ScrollView"+
        "        android:id=\"@+id/scrollView1\""+
        "        android:layout_width=\"match_parent\""+
        "        android:layout_height=\"match_parent\""+
        "        android:layout_above=\"@+id/btnretry\""+
        "        android:layout_below=\"@+id/ratingBar1\""+
        "        android:layout_centerHorizontal=\"true\" >"+
             "        <TextView"+
            "            android:id=\"@+id/textView1\""+
            "            android:layout_width=\"match_parent\""+
            "            android:layout_height=\"wrap_content\""+
            "            android:text=\"@string/hello_world\" />    </ScrollView>"+

    "    <Button"+
        "        android:id=\"@+id/btnretry\""+
        "        android:layout_width=\"match_parent\""+
        "        android:layout_height=\"wrap_content\""+
        "        android:layout_alignParentBottom=\"true\""+
        "        android:text=\"重试\" /></RelativeLayout>";// retry

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
	    XmlPullParser parser = null;
		try {
			parser = XmlPullParserFactory.newInstance().newPullParser();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	    try {
			parser.setInput(new StringReader(layoutXml));
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	    // attachToRoot is false because the fragment machinery attaches the returned view to the
	    // container, not the inflater.
	    return inflater.inflate(parser, container, false);
	}
}
