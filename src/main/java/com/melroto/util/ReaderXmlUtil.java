/*
 * Parses the bundled asset city.xml with a pull parser into a list of provinces, each with a name,
 * a value and a list of cities. getCityAndProvince walks the parse events once and keeps the
 * province and city currently open in local variables. An "element" tag opens a province,
 * "children" opens a city list and "child" opens a city, while "name" and "value" tags fill
 * whichever of the two is open. On any exception the stack trace is printed and the list built so
 * far, possibly null, is returned.
 */
package com.melroto.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;
import android.util.Xml;

import com.melroto.model.City;
import com.melroto.model.Provice;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ReaderXmlUtil {

	public static List<Provice> getCityAndProvince(Context context){
		HashMap<String, String> hashMap=new HashMap<String, String>();
		AssetManager assetManager=context.getAssets();
		List<Provice> proviceList=null;
		List<City> cityList=null;
		InputStream inputStream=null;
		try {
			inputStream=assetManager.open("city.xml");
			XmlPullParser parser=Xml.newPullParser();
			parser.setInput(inputStream, "UTF-8");
			int event=parser.getEventType();
			City city=null;
			Provice provice=null;
			while(event != XmlPullParser.END_DOCUMENT){
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					proviceList=new ArrayList<Provice>();
					break;
				case XmlPullParser.START_TAG:
					Log.i("Log",parser.getName());
					String tag=parser.getName();
					if (tag.equalsIgnoreCase("element")) {
						provice=new Provice();
						break;
					}
					// Tags met before the first "element" are skipped, so the province setters
					// below never see a null province.
					if (provice == null) {
						break;
					}
					// While no city is open, name and value belong to the province; nextText
					// leaves the parser on the matching end tag, so that tag never reaches the
					// END_TAG case.
					if (tag.equalsIgnoreCase("name") && city ==null) {
						provice.setName(parser.nextText());
						break;
					}
					if (tag.equalsIgnoreCase("value") && city ==null) {
						provice.setValue(parser.nextText());
						break;
					}
					if (tag.equalsIgnoreCase("children")) {
						cityList=new ArrayList<City>();
						break;
					}
					if (tag.equalsIgnoreCase("child")) {
						city=new City();
						break;
					}
					
					// Tags other than name and value inside a child, or outside any child, are
					// ignored.
					if (city == null) {
						break;
					}
					if (tag.equalsIgnoreCase("name")) {
						city.setName(parser.nextText());
						break;
					}
					if (tag.equalsIgnoreCase("value")) {
						city.setValue(parser.nextText());
						break;
					}
					
					break;
				case XmlPullParser.END_TAG:
					
					// A province is added only when its closing tag arrives, and is then reset so
					// that later stray tags are skipped.
					if (parser.getName().equalsIgnoreCase("element")  &&  provice != null) {
						proviceList.add(provice);
						provice=null;
					}else if (parser.getName().equalsIgnoreCase("child")  &&  provice != null) {
						cityList.add(city);
						city=null;
					}else if (parser.getName().equalsIgnoreCase("children")) {
						// The city list is attached once its closing tag is seen, after all its
						// children have been added to it.
						provice.setChild(cityList);
					}
					
					break;
				}
				event=parser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Null when city.xml cannot be opened, because the list is only created on START_DOCUMENT.
		return proviceList;
	}
}
