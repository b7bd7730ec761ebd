/*
 * Parses an XML reply string into a list of Trip records with an XmlPullParser. parseTrip looks
 * for LstTripNest elements and passes the parser to analyzeTripList. That method reads Result and,
 * when it is 0, hands MdlTrip to analyzeTripSubList, which creates one Trip per LstTrip and fills
 * it through analyzeTrip. The helpers share the parser, and each returns on its own closing tag so
 * the caller continues from there. The last Result value is kept in iwebResult for getIwebResult.
 */
package com.valvivo.istrip2.parsexml;

import com.valvivo.istrip2.model.Trip;
import com.valvivo.istrip2.util.EncryptUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TripHandle {

	/**
	 * The default of 0 means MdlTrip is parsed even when no Result element comes before it.
	 */
	private int iwebResult;

	public int getIwebResult() {
		return iwebResult;
	}

	public ArrayList<Trip> parseTrip(String msg) throws XmlPullParserException,
			IOException {
		InputStream is = new ByteArrayInputStream(msg.getBytes());

		ArrayList<Trip> tripList = new ArrayList<Trip>();

		XmlPullParserFactory factory;

		factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xmlPullParser = factory.newPullParser();
		xmlPullParser.setInput(is, "UTF-8");
		while (xmlPullParser.next() != XmlPullParser.END_DOCUMENT) {
			if (xmlPullParser.getEventType() == XmlPullParser.START_TAG
					&& xmlPullParser.getName().equals("LstTripNest")) {

				analyzeTripList(xmlPullParser, tripList);

			}

		}

		return tripList;
	}

	private int analyzeTripList(XmlPullParser parser, ArrayList<Trip> listTrip)
			throws XmlPullParserException, IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				// Result text "0" lets the following MdlTrip be read, and any other number skips
				// it. Non-numeric text makes Integer.parseInt throw.
				if (parser.getName().equals("Result")) {
					parser.next();
					iwebResult = Integer.parseInt(parser.getText());
				} else if (iwebResult == 0
						&& parser.getName().equals("MdlTrip")) {
					parser.next();
					analyzeTripSubList(parser, listTrip);
				}
			}

			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTripNest")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeTripSubList(XmlPullParser parser, ArrayList<Trip> listTrip)
			throws XmlPullParserException, IOException {

		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			// A fresh Trip for each LstTrip start tag keeps the entries separate; each one is
			// added only after analyzeTrip returns.
			if (parser.getEventType() == XmlPullParser.START_TAG
					&& parser.getName().equals("LstTrip")) {
				parser.next();
				Trip trip = new Trip();
				analyzeTrip(parser, trip);

				listTrip.add(trip);
			}
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("MdlTrip")) {
				return 0;
			}
		}
		return -1;
	}

	private int analyzeTrip(XmlPullParser parser, Trip trip)
			throws XmlPullParserException, IOException {
		// Element names here are upper case except UserImgUrl. Matching with equals is
		// case-sensitive, so a tag written in any other case is ignored.
		while (parser.next() != XmlPullParser.END_DOCUMENT) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				/* 组装查询结果 */
				if (parser.getName().equals("OID")) {
					parser.next();
					// OID becomes a long through Long.parseLong, while TRAVELCOUNT and PLANCOUNT
					// are stored as text.
					trip.setTripOID(Long.parseLong(parser.getText()));
				} else if (parser.getName().equals("TITLE")) {
					parser.next();
					trip.setTripName(parser.getText());
				} else if (parser.getName().equals("PICTUREURL1")) {
					parser.next();
					trip.setUrl1(parser.getText());

				} else if (parser.getName().equals("PICTUREURL2")) {
					parser.next();
					trip.setUrl2(parser.getText());

				} else if (parser.getName().equals("UserImgUrl")) {
					parser.next();
					trip.setUserImgUrl(parser.getText());
				} else if (parser.getName().equals("STARTIME")) {
					parser.next();
					// The start time is kept twice: as the raw string and as a Date parsed from
					// that string by StringToDateForTrip. ENDTIME below does the same.
					trip.setStrStartTime(parser.getText());
					Date startDate = EncryptUtil
							.StringToDateForTrip(trip.getStrStartTime());
					trip.setStartTime(startDate);
				} else if (parser.getName().equals("ENDTIME")) {
					parser.next();
					trip.setStrEndTime(parser.getText());
					Date endDate = EncryptUtil
							.StringToDateForTrip(trip.getStrEndTime());
					trip.setEndTime(endDate);
				} else if (parser.getName().equals("DEPARTURE")) {
					parser.next();
					trip.setDeparture(parser.getText());
				} else if (parser.getName().equals("DESTINATION")) {
					parser.next();
					trip.setDestination(parser.getText());
				} else if (parser.getName().equals("SHARETYPECODE")) {
					parser.next();
					trip.setShareType(parser.getText());
				} else if (parser.getName().equals("SENDTYPECODE")) {
					parser.next();
					trip.setSendType(parser.getText());
				} else if (parser.getName().equals("CREATEUSER")) {
					parser.next();
					trip.setCreatUserID(parser.getText());
				} else if (parser.getName().equals("USERNICKNAME")) {
					parser.next();
					trip.setUserNickName(parser.getText());
				} else if (parser.getName().equals("CREATETIME")) {
					parser.next();
					String strCreateTime = parser.getText();
					// The creation time uses StringToDate rather than StringToDateForTrip, which
					// handles the start and end times.
					Date createTime = EncryptUtil.StringToDate(strCreateTime);
					trip.setCreateTime(createTime);
				} else if (parser.getName().equals("COMMENTS")) {
					parser.next();
					trip.setComments(parser.getText());
				} else if (parser.getName().equals("TRAVELCOUNT")) {
					parser.next();
					trip.setTravelCounts(parser.getText());
				} else if (parser.getName().equals("PLANCOUNT")) {
					parser.next();
					trip.setPlanCounts(parser.getText());
				} else if (parser.getName().equals("ISDEFAULT")) {
					parser.next();
					// Only the text "0" marks the trip as default; "1" or any other value gives
					// false.
					String iDefault = parser.getText();
					boolean bDefault = false;
					if (iDefault.equals("0"))
						bDefault = true;
					trip.setDefault(bDefault);

				}

			}
			// Returning on the LstTrip closing tag leaves the parser there, so
			// analyzeTripSubList's check for the MdlTrip closing tag sees that event first.
			if (parser.getEventType() == XmlPullParser.END_TAG
					&& parser.getName().equals("LstTrip")) {
				return 0;
			}
		}
		return -1;
	}

}
