/*
 * Stand-in for the reverse geocoder (maps.google.com/maps/api/geocode/json): answers the JSON
 * fields the app reads (status, formatted_address, address_components with the city third from
 * the end) for the nearest of a few cities to the coordinates it is sent.
 */
package standin;

class Geocoder {
	private static final Object[][] CITIES = {
		{"上海", "上海市", 31.23, 121.47}, {"北京", "北京市", 39.90, 116.40}, {"广州", "广东省", 23.13, 113.26},
		{"成都", "四川省", 30.66, 104.07}, {"西安", "陕西省", 34.34, 108.94}, {"杭州", "浙江省", 30.27, 120.15},
	};

	/** query: latlng=LAT,LNG&sensor=true&language=zh-CN */
	static String answer(String query) {
		double lat, lng;
		try {
			String ll = query.replaceAll(".*latlng=([^&]*).*", "$1");
			lat = Double.parseDouble(ll.split(",")[0]);
			lng = Double.parseDouble(ll.split(",")[1]);
		} catch (RuntimeException e) {
			return "{\"status\":\"INVALID_REQUEST\",\"results\":[]}";
		}
		Object[] best = CITIES[0];
		double bestD = Double.MAX_VALUE;
		for (Object[] c : CITIES) {
			double d = Math.pow(lat - (Double) c[2], 2) + Math.pow(lng - (Double) c[3], 2);
			if (d < bestD) {
				bestD = d;
				best = c;
			}
		}
		String city = (String) best[0], province = (String) best[1];
		return "{\"status\":\"OK\",\"results\":[{\"formatted_address\":\"中国" + province + city
				+ "\",\"address_components\":[{\"short_name\":\"" + city + "区\"},{\"short_name\":\"" + city
				+ "\"},{\"short_name\":\"" + province + "\"},{\"short_name\":\"CN\"}]}]}";
	}
}
